/*
 * An image view that sizes its height from its width and a width-to-height ratio. Over the image
 * it draws a duration label, optionally led by an icon, inside a rounded box at the bottom end
 * corner. The init block sets dp defaults first and then reads XML attributes, so attributes the
 * layout leaves out keep those defaults. The setters for ratio, duration, textSize and icon
 * invalidate the view; the plain style fields take effect on the next redraw. onDraw reuses one
 * TextPaint and two preallocated rects on every frame.
 */
package carbon.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat

import carbon.R
import carbon.widget.ImageView

open class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Width divided by height; the default 16:9 makes the height width / 1.78.
     */
    var ratio = 16f / 9f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * A null or empty value draws no label at all.
     */
    var duration: String? = null
        set(value) {
            field = value
            invalidate()
        }

    var icon: Drawable? = null
        private set

    var textColor = Color.WHITE
    /**
     * The default is semi-transparent black; the literal is a Long, and toInt keeps its ARGB bits
     * as a negative Int.
     */
    var durationBackground = 0x80000000.toInt()
    var horizontalPadding = 0F
    var verticalPadding = 0F
    var radius = 0F
    var iconPadding = 0F
    var marginEnd = 0F
    var marginBottom = 0F

    /**
     * A property initializer bypasses the setter, so paint first gets a size from the assignment
     * in init.
     */
    var textSize = dpToPx(12).toFloat()
        set(value) {
            field = value
            paint.textSize = value
            invalidate()
        }

    /**
     * Created on first access, which is the textSize setter call in init.
     */
    val paint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * Both rects are refilled on each draw, so onDraw allocates nothing.
     */
    private val textBounds = Rect()
    private val backgroundRect = RectF()

    companion object {

        // A sentinel value; with it, onMeasure defers to the superclass.
        const val RATIO_NONE = -1f

    }

    init {
        // This goes through the setter, which applies the size to paint.
        textSize = dpToPx(12).toFloat()
        horizontalPadding = dpToPx(8).toFloat()
        verticalPadding = dpToPx(4).toFloat()
        radius = dpToPx(2).toFloat()
        iconPadding = dpToPx(4).toFloat()
        marginEnd = dpToPx(4).toFloat()
        marginBottom = dpToPx(4).toFloat()

        // Read after the defaults, so only the attributes that are present override them.
        applyAttributes(context, attrs)
    }

    private fun isRtl() = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL

    @SuppressLint("CustomViewStyleable")
    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ThumbnailView)

        if (ta.hasValue(R.styleable.ThumbnailView_thumbnail_ratio)) {
            val ratioStr = ta.getString(R.styleable.ThumbnailView_thumbnail_ratio)!!

            // "16:9" becomes 16/9 ≈ 1.78 and "1.5" is parsed directly; non-numeric parts throw
            // NumberFormatException.
            ratio =
                    if (ratioStr.contains(":")) {
                        val split = ratioStr.split(":")

                        // Only the first two parts are used, so "4:3:2" gives 4/3.
                        split[0].toFloat() / split[1].toFloat()
                    } else
                        ratioStr.toFloat()
        }
        if (ta.hasValue(R.styleable.ThumbnailView_text_color))
            textColor = ta.getColor(R.styleable.ThumbnailView_text_color, textColor)

        if (ta.hasValue(R.styleable.ThumbnailView_text_size))
            textSize = ta.getDimension(R.styleable.ThumbnailView_text_size, textSize)

        if (ta.hasValue(R.styleable.ThumbnailView_horizontal_padding))
            horizontalPadding = ta.getDimension(R.styleable.ThumbnailView_horizontal_padding, horizontalPadding)

        if (ta.hasValue(R.styleable.ThumbnailView_vertical_padding))
            verticalPadding = ta.getDimension(R.styleable.ThumbnailView_vertical_padding, verticalPadding)

        if (ta.hasValue(R.styleable.ThumbnailView_duration_radius))
            radius = ta.getDimension(R.styleable.ThumbnailView_duration_radius, radius)

        if (ta.hasValue(R.styleable.ThumbnailView_duration_bg_color))
            durationBackground = ta.getColor(R.styleable.ThumbnailView_duration_bg_color, durationBackground)

        if (ta.hasValue(R.styleable.ThumbnailView_duration_icon))
            icon = ta.getDrawable(R.styleable.ThumbnailView_duration_icon)

        if (ta.hasValue(R.styleable.ThumbnailView_icon_padding))
            iconPadding = ta.getDimension(R.styleable.ThumbnailView_icon_padding, iconPadding)

        if (ta.hasValue(R.styleable.ThumbnailView_duration_margin_end))
            marginEnd = ta.getDimension(R.styleable.ThumbnailView_duration_margin_end, marginEnd)

        if (ta.hasValue(R.styleable.ThumbnailView_duration_margin_bottom))
            marginBottom = ta.getDimension(R.styleable.ThumbnailView_duration_margin_bottom, marginBottom)

        // Recycled only after every attribute has been read.
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // takeIf skips the whole label for null or empty text.
        duration?.takeIf { !TextUtils.isEmpty(it) }?.let { duration ->
            paint.getTextBounds(duration, 0, duration.length, textBounds)

            val textWidth = textBounds.width()
            // This is the ink height of these glyphs, not the font's line height, so the box fits
            // the digits tightly.
            val textHeight = textBounds.height()

            // With an icon, the width is text + 2·horizontalPadding + icon width + iconPadding.
            // For example, 60 + 16 + 24 + 4 = 104.
            val backgroundWidth = icon?.let { textWidth + horizontalPadding * 2 + it.intrinsicWidth + iconPadding } ?: (textWidth + horizontalPadding * 2)
            val backgroundHeight = textHeight + verticalPadding * 2

            // In RTL the box sits marginEnd from the left edge. Otherwise it sits from the right,
            // for example 400 − 104 − 4 = 292.
            val backgroundX = if (isRtl()) marginEnd else width - backgroundWidth - marginEnd
            val backgroundY = height - backgroundHeight - marginBottom
            backgroundRect.set(backgroundX, backgroundY, backgroundX + backgroundWidth, backgroundY + backgroundHeight)

            paint.color = durationBackground
            canvas.drawRoundRect(backgroundRect, radius, radius, paint)

            // One paint is shared, so its colour is switched between filling the box and drawing
            // the text.
            paint.color = textColor

            val textX = icon?.let { backgroundRect.left + horizontalPadding + it.intrinsicWidth + iconPadding } ?: (backgroundRect.left + horizontalPadding)
            // The baseline sits verticalPadding above the box bottom, so glyphs resting on it fill
            // the textHeight band.
            val textY = backgroundRect.bottom - verticalPadding

            canvas.drawText(duration, textX, textY, paint)

            icon?.let { icon ->
                val iconX = (backgroundRect.left + horizontalPadding).toInt()
                // The icon is centred vertically: top plus half the gap between box height and
                // icon height.
                val iconY = (backgroundRect.top + (backgroundRect.height() - icon.intrinsicHeight) / 2).toInt()

                // Drawn after the text at its intrinsic size, with bounds recomputed every frame.
                icon.setBounds(iconX, iconY, iconX + icon.intrinsicWidth, iconY + icon.intrinsicHeight)
                icon.draw(canvas)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (drawable != null && ratio != RATIO_NONE) {
            // The spec size is used whatever its mode. Height = ceil(width / ratio), so 360 at
            // 16:9 gives ceil(202.5) = 203.
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = Math.ceil((width / ratio).toDouble())

            setMeasuredDimension(width, height.toInt())
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setIcon(icon: Drawable) {
        this.icon = icon
        invalidate()
    }

    fun setIcon(@DrawableRes iconResId: Int) {
        // The result may be null; onDraw then lays the label out without an icon.
        icon = AppCompatResources.getDrawable(context, iconResId)
        invalidate()
    }

}
