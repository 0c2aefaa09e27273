/*
 * An image view that takes the full width it is offered and derives its height from the drawable's
 * aspect ratio. It falls back to normal measuring when it has no drawable.
 */
package carbon.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

import carbon.widget.ImageView

/**
 * ImageView that automatically resizes to fill the maximum available width.
 */
class FitWidthImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable = drawable
        if (drawable != null) {
            // The size is taken whatever the spec's mode is, so the view fills even an AT_MOST
            // width.
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // Height is ceil(width × intrinsicHeight / intrinsicWidth). For example, width 1080
            // with a 400×300 drawable gives 810.
            val height = Math.ceil((width.toFloat() * drawable.intrinsicHeight).toDouble() / drawable.intrinsicWidth.toDouble()).toInt()
            setMeasuredDimension(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
