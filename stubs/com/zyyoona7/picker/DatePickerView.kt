// Stand-in for WheelPicker's DatePickerView (com.github.zyyoona7:WheelPicker, JitPack only, not served): year,
// month and day wheels side by side, the day wheel following the days of the selected month.
package com.zyyoona7.picker

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.util.Calendar
import java.util.Date

class DatePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val yearWv = IntegerWheelView(context)
    val monthWv = IntegerWheelView(context)
    val dayWv = IntegerWheelView(context)

    // The library's default unit labels.
    private val labels = listOf("年", "月", "日").map { TextView(context).apply { text = it } }
    private var textSize = 0f

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val today = Calendar.getInstance()
        yearWv.minValue = today.get(Calendar.YEAR) - 100
        yearWv.maxValue = today.get(Calendar.YEAR)
        monthWv.minValue = 1
        monthWv.maxValue = 12
        dayWv.minValue = 1
        val wheels = listOf(yearWv, monthWv, dayWv)
        wheels.forEachIndexed { i, wheel ->
            wheel.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            addView(wheel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(labels[i], LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        yearWv.value = today.get(Calendar.YEAR)
        monthWv.value = today.get(Calendar.MONTH) + 1
        yearWv.setOnValueChangedListener { _, _, _ -> updateDays() }
        monthWv.setOnValueChangedListener { _, _, _ -> updateDays() }
        updateDays()
        dayWv.value = today.get(Calendar.DAY_OF_MONTH)
    }

    val selectedDate: Date?
        get() = Calendar.getInstance().apply {
            clear()
            set(yearWv.value, monthWv.value - 1, dayWv.value)
        }.time

    fun setShowLabel(showLabel: Boolean) {
        labels.forEach { it.visibility = if (showLabel) VISIBLE else GONE }
    }

    fun setShowDivider(showDivider: Boolean) {
        // The platform wheel can change its divider from Android 10 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val height = if (showDivider) Math.round(resources.displayMetrics.density) else 0
            listOf(yearWv, monthWv, dayWv).forEach { it.selectionDividerHeight = height }
        }
    }

    /** Text size in px for the labels; the wheels keep the platform's size. */
    fun setTextSize(textSize: Float) {
        this.textSize = textSize
        labels.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize) }
    }

    /** Space between the wheels and their labels, in dp when isDp is true, otherwise in px. */
    fun setLineSpacing(lineSpacing: Float, isDp: Boolean) {
        val px = if (isDp) lineSpacing * resources.displayMetrics.density else lineSpacing
        labels.forEach { it.setPadding(px.toInt() / 2, 0, px.toInt() / 2, 0) }
    }

    fun setYearRange(startYear: Int, endYear: Int) {
        yearWv.minValue = startYear
        yearWv.maxValue = endYear
        updateDays()
    }

    fun setSelectedYear(year: Int) {
        yearWv.value = year
        updateDays()
    }

    fun setSelectedMonth(month: Int) {
        monthWv.value = month
        updateDays()
    }

    fun setSelectedDay(day: Int) {
        dayWv.value = day
    }

    private fun updateDays() {
        val calendar = Calendar.getInstance().apply {
            clear()
            set(yearWv.value, monthWv.value - 1, 1)
        }
        dayWv.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }
}
