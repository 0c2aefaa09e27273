/*
 * Draws a ruled-paper backdrop: after normal drawing, a thin divider-coloured line is painted
 * every 48dp from leftPadding to the full real screen width, over a tablet drawable or a plain
 * page colour.
 */
package org.zalrivan.morningdew.note.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.ext.getRealScreenWidth
import ui.util.dpToPx

class TagUnderlineLayout : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    val mPaint by lazy { Paint() }
    val mPath by lazy { Path() }
    val mSpacing = dpToPx(48f).toFloat()
    /**
     * Uses the real screen width, not the view's, so lines run to the screen edge whatever the
     * layout width.
     */
    val mLineRight: Float = context.getRealScreenWidth().toFloat()
    var leftPadding: Float = dpToPx(48f).toFloat()

    init {
        if (App.getInstance().isTablet()) {
            setBackgroundResource(R.drawable.bible_verse_note_tag_sepetate_line_bg)
        } else {
            setBackgroundColor(getColor(R.color.common_page_bg))
        }
        mPaint.color = getColor(R.color.note_verse_divider)
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = dpToPx(0.5f).toFloat()
    }

    // Draws a horizontal line every mSpacing pixels down the view
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Height 200px with mSpacing 96px (48dp at density 2) gives 2.08, truncated to 2 lines at
        // y 96 and 192; none is drawn at the top edge.
        val lineCount = height / mSpacing
        val lines = lineCount.toInt()
        if (lines == 0) {
            return
        }
        (1..lines).forEach {
            mPath.moveTo(leftPadding, mSpacing * it)
            mPath.lineTo(mLineRight, mSpacing * it)
        }
        canvas.drawPath(mPath, mPaint)
    }
}
