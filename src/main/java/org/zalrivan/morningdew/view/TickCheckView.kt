/*
 * Draws a check mark whose visible length follows a progress fraction. reset, showChecked and
 * playCheckAnimation each cancel any running animator before setting progress, so only one source
 * drives it at a time. onDraw rebuilds the tick from the current size and strokes only the leading
 * part of its length.
 */
package org.zalrivan.morningdew.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import org.zalrivan.morningdew.R

/**
 * A check mark that is either absent, shown at once, or drawn stroke by stroke.
 */
class TickCheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        // Two density-independent pixels wide, so on a density-3 screen the stroke is 6 px.
        strokeWidth = 2 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.primary)
    }
    private val tickPath = Path()
    private val drawnPath = Path()

    // 0 shows no check, 1 the whole check.
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun reset() {
        animator?.cancel()
        progress = 0f
        invalidate()
    }

    fun showChecked() {
        animator?.cancel()
        progress = 1f
        invalidate()
    }

    fun playCheckAnimation() {
        animator?.cancel()
        // Over 400 ms each frame stores the animated value between 0 and 1 and redraws.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 400
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn before layout gives the view a size, or while progress is 0.
        if (progress <= 0f || width == 0 || height == 0) return
        val w = width.toFloat()
        val h = height.toFloat()
        tickPath.reset()
        // Both strokes scale with the view: in a 100x100 view the tick runs from (20,50) down to
        // (42,72), then up to (80,30).
        tickPath.moveTo(w * 0.2f, h * 0.5f)
        tickPath.lineTo(w * 0.42f, h * 0.72f)
        tickPath.lineTo(w * 0.8f, h * 0.3f)
        val measure = PathMeasure(tickPath, false)
        drawnPath.reset()
        // Copies the first length times progress of the tick, starting with a move to its start
        // point, so progress 0.5 draws half the total length.
        measure.getSegment(0f, measure.length * progress, drawnPath, true)
        canvas.drawPath(drawnPath, paint)
    }
}
