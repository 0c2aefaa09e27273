package carbon.custom

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet

import carbon.widget.ImageView

/**
 * ImageView that sizes its width to the bitmap's aspect ratio when given an exact height.
 */
class FitHeightImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ImageView(context, attrs, defStyleAttr) {
    /**
     * Only an EXACTLY height with a bitmap changes the measured size. Width follows the bitmap's
     * ratio in integer math, and the parent's width spec is ignored: a 400x200 bitmap at height
     * 300 gives width 600.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //we only want to modify the scaling behavior if the user provided an explicit height
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            val drawable = drawable
            if (drawable is BitmapDrawable) {
                val bitmap = drawable.getBitmap()
                val height = MeasureSpec.getSize(heightMeasureSpec)
                setMeasuredDimension(bitmap.width * height / bitmap.height, height)
                // Returning here keeps super.onMeasure from overwriting the size set above.
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
