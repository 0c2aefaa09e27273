/*
 * Sizes a Carbon ImageView so its height follows the drawable's aspect ratio at the width the
 * parent offers. With no drawable, normal measuring applies.
 */
package org.zalrivan.morningdew.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import kotlin.math.ceil

class FixCenterCrop : carbon.widget.ImageView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        drawable?.let {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // Height is width times the drawable's height-to-width ratio, rounded up, and the
            // height spec is ignored: width 1080 with a 400×300 drawable gives 810.
            val height = ceil(width.toFloat() * it.intrinsicHeight / it.intrinsicWidth).toInt()
            setMeasuredDimension(width, height)
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
