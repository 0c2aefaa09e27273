/*
 * Draws a labelled header band above every RecyclerView row that starts a group. getItemOffsets
 * reserves groupHeight pixels above rows for which isGroupFirstListener returns true. onDraw
 * paints into that space: a background rectangle, an extra 4dp strip along its bottom when
 * isFinishedPlan is set, and the text from groupContentListener. The paints are built once in
 * init, and updateColors re-reads their theme colors.
 */
package org.zalrivan.morningdew.note.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseListAdapter
import ui.util.dpToPx

class GroupItemDecoration(context: Context,
                              private val isGroupFirstListener: (position: Int) -> Boolean,
                              private val groupContentListener: (position: Int) -> String,
                          private val isFinishedPlan: Boolean = false) :
    RecyclerView.ItemDecoration() {

    /**
     * Overwritten in init (40dp for finished plans, otherwise 36dp), and both the offset and the
     * drawing use it, so the reserved space and the painted band stay the same size.
     */
    private var groupHeight: Int = dpToPx(36F)
    /**
     * Reused for each child so onDraw allocates no Rect per frame.
     */
    private val bounds = Rect()
    private lateinit var paint: Paint
    private lateinit var textPaint: TextPaint

    private var fontMetrics: Paint.FontMetrics? = null

    /**
     * 24dp on tablets, otherwise 16dp; the text starts at this x whatever the child's own padding
     * is.
     */
    private val textLeftMargin: Float =
        dpToPx(if (App.instance.isTablet()) 24F else 16F).toFloat()
    private val mContext = context

    init {
        groupHeight = if (isFinishedPlan) {
            dpToPx(40F)
        } else {
            dpToPx(36F)
        }
        initPaints()
    }

    private fun initPaints() {
        paint = Paint()
        paint.color = ContextCompat.getColor(mContext, R.color.color_tips_bg)

        textPaint = TextPaint()
        textPaint.typeface = Typeface.DEFAULT_BOLD
        textPaint.isAntiAlias = true
        textPaint.textSize = mContext.resources.getDimension(R.dimen.text_sub_topic_size)
        textPaint.color = ContextCompat.getColor(mContext, R.color.text_color_light_dark)
        textPaint.getFontMetrics(fontMetrics)
        textPaint.textAlign = Paint.Align.LEFT
        fontMetrics = Paint.FontMetrics()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, gets no header space.
        if (position >= 0) {
            if (isGroupFirstListener(position)
                ) {
                outRect.top = groupHeight
                return
            }
        }
        // Set to zero explicitly, so a recycled view that used to start a group loses its header
        // gap.
        outRect.top = 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        c.save()
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0) {
                continue
            } else {
                // Rows whose position is past the adapter's dataList are skipped, so the listeners
                // only get indexes inside the list; a different adapter type fails this cast.
                val adapter =
                    parent.adapter as BaseListAdapter<*>
                if (adapter.dataList.size <= position) {
                    continue
                }
            }
            val groupId = groupContentListener(position)
            if (isGroupFirstListener(position)) {
                // The decorated bounds include the top offset, so bounds.top is the top of the
                // reserved header space, not of the child.
                parent.getDecoratedBoundsWithMargins(child, bounds)
                val top = bounds.top
                val showHeight = groupHeight
                val bottom = top + showHeight
                // Reset on each header because the finished-plan strip below switches the same
                // paint to another color.
                paint.color = ContextCompat.getColor(mContext, R.color.color_tips_bg)
                c.drawRect(0f, top.toFloat(), parent.width.toFloat(), bottom.toFloat(), paint)
                if (isFinishedPlan) {
                    paint.color = ContextCompat.getColor(mContext, R.color.color_custom_plan_bg)
                    c.drawRect(0f, bottom.toFloat() - dpToPx(4),
                        parent.width.toFloat(), bottom.toFloat(), paint)
                }
                val fontMetrics = textPaint.fontMetrics
                // The baseline sits (showHeight − textHeight)/2 above the band's bottom; e.g.
                // showHeight 108, ascent −30, bottom 8 gives textHeight 38 and baseline top + 73.
                val baseline = top + showHeight - ((showHeight - (fontMetrics.bottom - fontMetrics.ascent)) / 2)
                if (isFinishedPlan) {
                    dpToPx(4)
                }
                val textLeft = textLeftMargin
                c.drawText(groupId, textLeft, baseline, textPaint)
            }
        }
        c.restore()
    }

    /**
     * onDraw already re-fetches the background color on each pass, so the text color is what this
     * changes on screen; the list must redraw to show it.
     */
    fun updateColors() {
        paint.color = ContextCompat.getColor(mContext, R.color.color_tips_bg)
        textPaint.color = ContextCompat.getColor(mContext, R.color.text_color_light_dark)
    }
}
