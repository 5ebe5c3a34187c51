/*
 * One Calendar, selected, holds the state of all five wheels. Every wheel change writes into it,
 * clamp pulls it back into [start, end], and refresh rebuilds each wheel's range and value from
 * it. The dialog is built once in init. Confirming formats selected, so hidden time wheels still
 * pass on the clamped hour and minute.
 */
package com.dalvanix.app.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.NumberPicker
import com.dalvanix.app.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Bottom dialog of year, month, day, hour and minute wheels, limited to [startDate, endDate]
 * ("yyyy-MM-dd HH:mm"). Confirming hands the chosen time to the ResultHandler in the same format.
 */
class CustomDatePicker(context: Context, private val resultHandler: ResultHandler, startDate: String, endDate: String) {

    interface ResultHandler {
        fun handle(time: String)
    }

    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    private val start = Calendar.getInstance()
    private val end = Calendar.getInstance()
    private val selected = Calendar.getInstance()
    /**
     * The wheel order matches pickers by index, and refresh relies on it running from the largest
     * unit to the smallest.
     */
    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE)
    private val pickers: List<NumberPicker>
    private val dialog = Dialog(context)
    /**
     * Sets whether the wheels wrap around; refresh applies it every time.
     */
    private var loop = false

    init {
        start.time = format.parse(startDate)
        end.time = format.parse(endDate)
        // Clamping here, before any show, moves the initial current time into the range.
        clamp()
        val view = LayoutInflater.from(context).inflate(R.layout.view_date_picker, null)
        pickers = listOf(R.id.picker_year, R.id.picker_month, R.id.picker_day, R.id.picker_hour, R.id.picker_minute)
                .map { view.findViewById<NumberPicker>(it) }
        for (i in pickers.indices) {
            pickers[i].descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // Every wheel shows at least two digits, so months and minutes get a leading zero and
            // years print in full.
            pickers[i].setFormatter { String.format(Locale.CHINA, "%02d", it) }
            pickers[i].setOnValueChangedListener { _, _, value -> onPicked(i, value) }
        }
        view.findViewById<View>(R.id.date_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.date_ok).setOnClickListener {
            dialog.dismiss()
            resultHandler.handle(format.format(selected.time))
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Opens the wheels on [time] ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), moved into the allowed range.
     */
    fun show(time: String) {
        // A string longer than 10 characters is read with a time part; a date alone is read as
        // midnight of that day.
        val pattern = if (time.length > 10) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd"
        selected.time = SimpleDateFormat(pattern, Locale.CHINA).parse(time)
        clamp()
        refresh()
        dialog.show()
    }

    fun showSpecificTime(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        // Indexes 3 and 4 are the hour and minute wheels.
        pickers[3].visibility = visibility
        pickers[4].visibility = visibility
    }

    fun setIsLoop(loop: Boolean) {
        this.loop = loop
        refresh()
    }

    private fun onPicked(index: Int, value: Int) {
        val day = selected.get(Calendar.DAY_OF_MONTH)
        // Setting the day to 1 first stops a month or year change from rolling over. Without it,
        // 31 January moved to February would land in March.
        selected.set(Calendar.DAY_OF_MONTH, 1)
        selected.set(fields[index], if (fields[index] == Calendar.MONTH) value - 1 else value)
        val newDay = if (fields[index] == Calendar.DAY_OF_MONTH) value else day
        // The day is then capped at the new month's length, so 31 becomes 28 or 29 in February.
        selected.set(Calendar.DAY_OF_MONTH, Math.min(newDay, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        clamp()
        refresh()
    }

    private fun clamp() {
        selected.set(Calendar.SECOND, 0)
        selected.set(Calendar.MILLISECOND, 0)
        if (selected.before(start)) selected.time = start.time
        if (selected.after(end)) selected.time = end.time
    }

    /**
     * A wheel is bounded by the start (or end) only while every larger unit equals the start's (or end's).
     */
    private fun refresh() {
        for (i in fields.indices) {
            val offset = if (fields[i] == Calendar.MONTH) 1 else 0
            // A unit is held to the start bound only when all larger units equal the start's. For
            // example, with a start in March, the month wheel begins at March only in the start
            // year.
            val atStart = (0 until i).all { selected.get(fields[it]) == start.get(fields[it]) }
            val atEnd = (0 until i).all { selected.get(fields[it]) == end.get(fields[it]) }
            val min = if (atStart) start.get(fields[i]) else selected.getActualMinimum(fields[i])
            val max = if (atEnd) end.get(fields[i]) else selected.getActualMaximum(fields[i])
            val picker = pickers[i]
            // Setting minValue to 0 before the max and the min keeps the two bounds from crossing
            // while the new range is applied.
            picker.minValue = 0
            // Calendar months run from 0 to 11, so the month wheel adds an offset of 1 to show 1
            // to 12, and onPicked subtracts it again.
            picker.maxValue = max + offset
            picker.minValue = min + offset
            picker.value = selected.get(fields[i]) + offset
            picker.wrapSelectorWheel = loop
        }
    }
}
