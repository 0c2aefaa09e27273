package org.zalrivan.morningdew.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.blankj.utilcode.util.ReflectUtils
import carbon.Carbon

/**
 * 仅在宽高都大于 0 时绘制 [ThumbnailImageView] 的圆角遮罩
 */
open class FixThumbnailImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null,
                                 defAttr: Int = 0) :
    ThumbnailImageView(context, attributeSet, defAttr) {

    /**
     * Called after each bind: asks for a new measure and draw, so the ratio and the corner mask
     * follow the newly bound image.
     */
    fun fixThumbnail() {
        requestLayout()
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        val model = this.shapeModel
        // The corner mask is drawn only when the view has a positive size, the shape model's top-left
        // corner is set and Carbon.IS_LOLLIPOP_OR_HIGHER is true; otherwise drawing is left to the superclass.
        if (this.width > 0 && this.height > 0 && model.topLeftCorner != null && Carbon.IS_LOLLIPOP_OR_HIGHER) {
            // These fields are read by name through reflection, so renaming them in the class
            // hierarchy breaks this at run time.
            val path: Path = ReflectUtils.reflect(this).field("cornersMask").get()
            val paint: Paint = ReflectUtils.reflect(this).field("paint").get()
            // The offscreen layer keeps the xfermode from affecting pixels outside this view; 31
            // is Canvas.ALL_SAVE_FLAG.
            val layer =
                canvas.saveLayer(0f, 0f, this.width.toFloat(), this.height.toFloat(), null, 31)
            super.draw(canvas)
            paint.xfermode = Carbon.CLEAR_MODE
            // Inverse winding fills everything outside the rounded path, so only the corners are
            // masked.
            path.fillType = Path.FillType.INVERSE_WINDING
            canvas.drawPath(path, paint)
            paint.xfermode = null
            canvas.restoreToCount(layer)
            paint.xfermode = null
        } else {
            super.draw(canvas)
        }
    }
}
