// Stand-in for ChengangFeng's TickView (com.github.ChengangFeng:TickView, JitPack only, not served): a round check
// mark. Unchecked it is a grey ring; toggle() checks it, filling the circle and drawing the white tick with an
// animation, or unchecks it again.
package com.github.chengang.library

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View

class TickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val mPaintRing = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.5f * density
        color = 0xFFCFCFCF.toInt()
    }
    private val mPaintCircle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFF73D972.toInt()
    }

    // Read by name through reflection (PlanDetailFragment sets its stroke width): keep the name.
    private val mPaintTick = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.5f * density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = 0xFFFFFFFF.toInt()
    }

    private val tickPath = Path()
    private val drawnPath = Path()
    private var checked = false
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun toggle() {
        checked = !checked
        animator?.cancel()
        if (checked) {
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 600
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            progress = 0f
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = Math.min(width, height) / 2f - mPaintRing.strokeWidth
        if (radius <= 0) return
        if (!checked) {
            canvas.drawCircle(cx, cy, radius, mPaintRing)
            return
        }
        // The circle fills during the first half, the tick is drawn during the second.
        canvas.drawCircle(cx, cy, radius * Math.min(1f, progress * 2), mPaintCircle)
        val tickProgress = (progress - 0.5f) * 2
        if (tickProgress > 0) {
            tickPath.reset()
            tickPath.moveTo(cx - radius * 0.45f, cy)
            tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f)
            tickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f)
            val measure = PathMeasure(tickPath, false)
            drawnPath.reset()
            measure.getSegment(0f, measure.length * tickProgress, drawnPath, true)
            canvas.drawPath(drawnPath, mPaintTick)
        }
    }
}
