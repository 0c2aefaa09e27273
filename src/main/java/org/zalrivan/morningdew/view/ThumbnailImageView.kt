/*
 * An image view that crops to fill and can derive its height from its width by a fixed ratio,
 * optionally shortened by a clip offset. Ratio, bottom clipping and rounding are read from XML at
 * construction. Each draw paints an optional duration badge in the bottom-right corner, then a
 * rounded overlay in tintColor over the whole view. The overlay takes its bounds from
 * onSizeChanged and its radius from setCornerRadius, so it follows the image's rounding. Theme
 * changes reach it through updateTintColor.
 */
package org.zalrivan.morningdew.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import carbon.widget.ImageView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.util.AppSettings
import theme.ThemeTintable
import ui.util.dpToPx
import ui.util.dpToPxFloat

open class ThumbnailImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defAttr: Int = 0) : ImageView(context, attributeSet, defAttr), ThemeTintable {

    /**
     * -1 means no ratio is set, and onMeasure then falls back to normal measuring.
     */
    private var dimensionRatio = -1F

    /**
     * Pixels removed from the ratio-derived height; it is set only while reading XML and only when
     * bottom clipping is requested there.
     */
    private var clipOffset: Int = 0

    private var cornerRadius = 0f

    private var tintColor: Int = 0

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val textBounds = Rect()

    private var textOffsetX = 0

    private var badgePadding = 0

    private var badgeMargin = 0

    private val badgeRect = RectF()

    private var bounds: RectF? = null

    private var text: String? = null

    var needClipBottom: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    var needRound: Boolean = true
        set(value) {
            field = value
            // true gives an 8 dp radius and false removes rounding; both go through
            // setCornerRadius so the overlay radius matches.
            setCornerRadius(if (field) 8.dpToPxFloat() else 0F)
        }

    private fun readAttributes(context: Context, attributeSet: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ThumbnailImageView)
        if (typedArray.hasValue(0)) {
            val ratio = typedArray.getString(0)!!
            // "16:9" becomes 16 divided by 9, as width over height; a plain number such as "1.5"
            // is used as is.
            dimensionRatio = if (ratio.contains(":")) {
                val split = ratio.split(":")
                split[0].toFloat() / split[1].toFloat()
            } else {
                ratio.toFloat()
            }
        }
        if (typedArray.hasValue(1)) {
            needClipBottom = typedArray.getBoolean(1, false)
        }

        if (typedArray.hasValue(2)) {
            needRound = typedArray.getBoolean(2, true)
        } else {
            needRound = true
        }
        // Uses the flag just read, so clipOffset is fixed at construction; later setter calls only
        // redraw.
        if (needClipBottom) {
            clipOffset = context.resources.getDimensionPixelOffset(R.dimen.item_video_thumbnail_bg_height)
        }
        typedArray.recycle()
    }

    init {
        readAttributes(context, attributeSet)
        setWillNotDraw(false)

        scaleType = ScaleType.CENTER_CROP

        textPaint.textSize = 13f.dpToPx().toFloat()
        textOffsetX = 1f.dpToPx()

        badgePadding = 2f.dpToPx()
        badgeMargin = 4f.dpToPx()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }

        // Outside night mode tintColor stays 0, fully transparent, so the overlay is invisible.
        // updateTintColor applies the same rule when the theme changes.
        if (AppSettings.isNightMode()) {
            tintColor = ContextCompat.getColor(context, R.color.night_icon_color)
        }
    }

    override fun updateTintColor() {
        tintColor = if (AppSettings.isNightMode()) ContextCompat.getColor(getContext(), R.color.night_icon_color) else 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        try {
            if (!TextUtils.isEmpty(text)) {
                textPaint.getTextBounds(text!!, 0, text!!.length, textBounds)
                val textWidth = textBounds.width()
                val textHeight = textBounds.height()

                // With 1 px per dp, padding 2 and margin 4, a 30 px wide text on a 200 px wide
                // view gives a box from x 156 to 194, which is the text width plus two margins.
                // The text then starts at x 159.
                badgeRect.set(
                    width - badgePadding - badgeMargin * 3 - textWidth.toFloat(),
                    height - badgePadding - badgeMargin * 3 - textHeight.toFloat(),
                    width - badgePadding - badgeMargin.toFloat(),
                    height - badgePadding - badgeMargin.toFloat()
                )
                textPaint.color = Color.argb(163, 0, 0, 0)
                canvas.drawRoundRect(badgeRect, badgePadding.toFloat(), badgePadding.toFloat(), textPaint)

                textPaint.color = Color.WHITE
                canvas.drawText(text!!, badgeRect.left + badgeMargin - textOffsetX, badgeRect.bottom - badgeMargin, textPaint)
            }

            // Drawn last, so the overlay also covers the badge; when tintColor is 0 it is fully
            // transparent.
            textPaint.color = tintColor
            canvas.drawRoundRect(bounds!!, cornerRadius, cornerRadius, textPaint)
        } catch (e: Exception) {
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (drawable != null && dimensionRatio != -1F) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // A width of 300 with ratio "2:1" gives a height of 150 minus clipOffset; the height
            // spec is ignored here.
            val newHeight = Math.ceil((width / dimensionRatio).toDouble()).toInt() - clipOffset
            setMeasuredDimension(width, newHeight)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun setCornerRadius(corners: Float) {
        super.setCornerRadius(corners)
        cornerRadius = corners
    }

    fun setDimensionRatio(dimensionRatio: Float) {
        this.dimensionRatio = dimensionRatio
    }

    fun setDuration(duration: String) {
        // Drops leading and trailing characters at or below a space; an all-blank string leaves
        // empty text, so no badge is drawn.
        text = duration.trim { it <= ' ' }
        invalidate()
    }

    fun setDimensionRatio(wh: String) {
        val split = wh.split(":")
        // Neither ratio setter requests layout; the new ratio takes effect on the next measure
        // pass.
        this.dimensionRatio = split[0].toFloat() / split[1].toFloat()
    }
}
