/*
 * A RelativeLayout that, only below Lollipop, draws a black-tinted copy of the theme's list
 * divider as a 1 dp line along its bottom edge. On newer systems it behaves as a plain
 * RelativeLayout.
 */
package org.zalrivan.morningdew.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout
import org.zalrivan.morningdew.util.DisplayUtil
import org.zalrivan.morningdew.util.DrawableTintUtil

class RelativeLayoutToolbar : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var divider: Drawable? = null

    init {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
            divider = a.getDrawable(0)
            a.recycle()

            DrawableTintUtil.tintDrawable(divider, Color.BLACK)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // divider stays null on Lollipop and newer, and also when the theme gives no listDivider,
        // so nothing extra is drawn then.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && divider != null) {
            val dividerHeight = DisplayUtil.dpToPx(1f)
            // With a height of 100 px and 1 dp equal to 2 px, the divider spans y 98 to 100 across
            // the full width.
            divider?.setBounds(0, height - dividerHeight, width, height)
            divider?.draw(canvas)
        }
    }


}
