/*
 * Shows a paged banner, one ImageView per ADInfo, with a row of dots marking the current page.
 * setImageResources copies the list, rebuilds the dots and installs a new CycleAdapter that reads
 * the same infos field. The page-change callback then keeps the dots in step with the pager.
 * Auto-scroll is a single Runnable on the view's Handler, paused and restarted around touches and
 * around window attach and detach. Loading pictures and handling taps are left to the caller's
 * ImageCycleViewListener.
 */
package com.dalvanix.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvanix.app.bean.ADInfo;

import java.util.ArrayList;

/**
 * Banner carousel: one page per ADInfo, dots below, optional auto-scroll.
 * Written in Java so that callers may override the listener with nullable or non-null parameters.
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_DELAY = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler();
    private ArrayList<ADInfo> infos = new ArrayList<>();
    private ImageCycleViewListener listener;
    private boolean autoCycle;

    /**
     * Advances one page and reposts itself, wrapping at the end: with 3 pages, from page 2 the
     * next is (2 + 1) % 3 = 0, scrolled back with animation. With one page or none it stops
     * without reposting.
     */
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (infos.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % infos.size(), true);
                handler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Stops any pending advance before the data changes, and copies the list so later changes to
     * infoList don't reach the adapter. One 6 dp dot is added per item, and the dot row is hidden
     * for zero or one item.
     */
    public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener, boolean isAutoCycle) {
        stopCycle();
        this.infos = new ArrayList<>(infoList);
        this.listener = listener;
        this.autoCycle = isAutoCycle;
        indicator.removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        indicator.setVisibility(infos.size() > 1 ? VISIBLE : GONE);
        viewPager.setAdapter(new CycleAdapter());
        viewPager.setCurrentItem(0);
        // setCurrentItem reports no page change when page 0 is already current, so the first dot
        // is lit here directly.
        selectDot(0);
        startCycle();
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.parseColor("#FFFFFF") : Color.parseColor("#80FFFFFF"));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * Clearing before posting means repeated calls (attach, touch up, new data) never queue two
     * Runnables, which would advance twice per period. Nothing is posted unless auto-cycle was
     * asked for and there are at least two pages.
     */
    private void startCycle() {
        stopCycle();
        if (autoCycle && infos.size() > 1) {
            handler.postDelayed(cycle, CYCLE_DELAY);
        }
    }

    private void stopCycle() {
        handler.removeCallbacks(cycle);
    }

    /**
     * This runs before any child sees the touch, so auto-scroll pauses for any finger on the
     * banner, taps included. It resumes a full CYCLE_DELAY after the finger lifts or the gesture
     * is cancelled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopCycle();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCycle();
        super.onDetachedFromWindow();
    }

    /**
     * Converts dp to pixels rounded to the nearest pixel: 6 dp at density 2.75 is 16.5 + 0.5,
     * truncated to 17.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class CycleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page is the ImageView itself, which is why isViewFromObject compares identity. A
         * non-zero resource id goes to displayImageSD; otherwise the image path goes to
         * displayImage.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ADInfo info = infos.get(position);
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(info, position, v);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (info.getResID() != 0) {
                listener.displayImageSD(info.getResID(), imageView);
            } else {
                listener.displayImage(info.getImgpath(), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(ADInfo info, int position, View imageView);

        void displayImageSD(int icoId, ImageView imageView);
    }
}
