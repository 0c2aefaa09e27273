// Stand-in for a WheelPicker integer wheel (com.github.zyyoona7:WheelPicker, JitPack only, not served): a
// NumberPicker whose numbers are shown through a format string.
package com.zyyoona7.picker

import android.content.Context
import android.widget.NumberPicker

class IntegerWheelView(context: Context) : NumberPicker(context) {

    /** Shows each number through the format, e.g. "%02d" shows 5 as "05". */
    fun setIntegerNeedFormat(format: String) {
        setFormatter { value -> String.format(format, value) }
    }
}
