// Stand-in for QBadgeView (q.rorbin:badgeview): a badge drawn over its target view showing a number.
package q.rorbin.badgeview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

interface Badge {
    fun bindTarget(target: View): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge
    fun setBadgeNumber(number: Int): Badge
}

class QBadgeView(context: Context?) : View(context), Badge {
    private var number = 0
    private var offsetX = 0f
    private var offsetY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun bindTarget(target: View): Badge {
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        if (target is ViewGroup) {
            target.addView(this, ViewGroup.LayoutParams(match, match))
        } else {
            val parent = target.parent as ViewGroup
            val index = parent.indexOfChild(target)
            val params = target.layoutParams
            parent.removeView(target)
            val box = FrameLayout(context)
            box.addView(target, FrameLayout.LayoutParams(match, match))
            box.addView(this, FrameLayout.LayoutParams(match, match))
            parent.addView(box, index, params)
        }
        return this
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge {
        val scale = if (isDpValue) resources.displayMetrics.density else 1f
        this.offsetX = offsetX * scale
        this.offsetY = offsetY * scale
        invalidate()
        return this
    }

    /** 0 hides the badge; above 99 it reads "99+". */
    override fun setBadgeNumber(number: Int): Badge {
        this.number = number
        contentDescription = text()
        invalidate()
        return this
    }

    private fun text() = when {
        // Negative numbers hide the badge here, where QBadgeView draws a dot without text for
        // them.
        number <= 0 -> ""
        number > 99 -> "99+"
        else -> number.toString()
    }

    override fun onDraw(canvas: Canvas) {
        val text = text()
        if (text.isEmpty()) return
        paint.textSize = 11 * resources.displayMetrics.density
        val radius = Math.max(paint.textSize, paint.measureText(text) / 2 + paint.textSize / 3)
        val cx = width - offsetX - radius
        val cy = offsetY + radius
        paint.color = Color.RED
        canvas.drawCircle(cx, cy, radius, paint)
        paint.color = Color.WHITE
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
