/*
 * Draws a progress gauge shaped as a shallow circular arc that spans the view's full width.
 * onSizeChanged works out the circle, its bounding rect and the start and sweep angles from the
 * view size. onDraw then paints three layers: a filled background segment, a pale full-length
 * track and the progress part. setProgress stores a percentage and redraws.
 */
package org.zalrivan.morningdew.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import org.zalrivan.morningdew.R
import ui.util.dpToPx
import kotlin.math.acos

class GrowthProgress : View {
    private var strokePaint: Paint = Paint()
    private var bgPaint: Paint = Paint()
    /**
     * Half of the 5dp stroke, used to inset the arc so the round-capped stroke stays inside the
     * view.
     */
    var halfStrokeWidth: Float = 0f
    var mw: Int = 0
    var mh: Int = 0
    var r: Float = 0f
    var angle0: Float = 0f
    var sweepAngleMax: Float = 0f
    /**
     * Progress in percent. The drawn sweep is sweepAngleMax × percent / 100.
     */
    var percent = 0
    lateinit var progressRectF: RectF
    var progressColor: Int = 0
    var progressBg: Int = 0

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    init {
        setUp()
    }

    private fun setUp() {
        halfStrokeWidth = 5.dpToPx / 2f
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false)
        strokePaint.isAntiAlias = true
        strokePaint.strokeWidth = halfStrokeWidth * 2
        strokePaint.strokeCap = Paint.Cap.ROUND

        bgPaint.isAntiAlias = true
        bgPaint.strokeCap = Paint.Cap.ROUND
        bgPaint.style = Paint.Style.FILL
        bgPaint.color = ContextCompat.getColor(context, R.color.tintBackground)

        progressColor = ContextCompat.getColor(context, R.color.primary)
        progressBg = 0xFFD6F8E3.toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fills the segment between the arc and its chord, widened a few degrees past the track's
        // angles.
        canvas.drawArc(
            progressRectF,
            angle0 - 1,
            sweepAngleMax + 3,
            false,
            bgPaint
        )

        strokePaint.color = progressBg
        strokePaint.style = Paint.Style.STROKE
        canvas.drawArc(
            progressRectF,
            angle0,
            sweepAngleMax,
            false,
            strokePaint
        )

        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = progressColor
        canvas.drawArc(
            progressRectF,
            angle0,
            sweepAngleMax * percent / 100,
            false,
            strokePaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mw = w
        // The arc height left after reserving one stroke width for the caps.
        mh = h - (2 * halfStrokeWidth).toInt()

        // radius of the circle whose chord is the width and whose arc height is mh
        r = (w * w + 4f * mh * mh) / (8f * mh)
        // Bounding box of the circle, centred horizontally, with its top placed half a stroke
        // below the view's top edge.
        progressRectF = RectF(
            w / 2f - r - halfStrokeWidth,
            halfStrokeWidth,
            w / 2 + r + halfStrokeWidth,
            2 * r + 2 * halfStrokeWidth
        )
        // Start angle where the circle meets the view's side edges. For w=200 and mh=50, r=125,
        // acos(0.8)=36.87°, so angle0 is -143.13°.
        angle0 = (acos((mw / (2 * r)).toDouble()).toFloat() * 180f / Math.PI).toFloat() - 180f
        // The sweep is symmetric about the top (-90°). In the example it is -2×(-53.13) = 106.26°.
        sweepAngleMax = -2 * (angle0 + 90)
    }

    /**
     * The value is not clamped, so 150 sweeps one and a half times the track's length.
     */
    fun setProgress(value: Int) {
        percent = value
        invalidate()
    }
}
