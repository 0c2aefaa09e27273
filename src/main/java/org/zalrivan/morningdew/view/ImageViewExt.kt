/*
 * Shows a drawable through a hand-built matrix so it covers the whole view. It scales by the
 * larger of the two axis ratios. When the width overflows, the image is centred horizontally;
 * otherwise its bottom is aligned with the view's bottom, shifted down by 36 source pixels when
 * needTranslateY is set from XML.
 */
package org.zalrivan.morningdew.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView
import org.zalrivan.morningdew.R

class ImageViewExt : ThumbnailImageView {
    var needTranslateY = false

    constructor(context: Context) : super(
        context
    ) {
        // The MATRIX scale type is required for imageMatrix to take effect.
        this.scaleType = ImageView.ScaleType.MATRIX
        needRound = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        this.scaleType = ImageView.ScaleType.MATRIX
        needRound = false
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.scaleType = ImageView.ScaleType.MATRIX
        needRound = false
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageViewExt)
        // Without the attribute, needTranslateY keeps its false default.
        if (a.hasValue(R.styleable.ImageViewExt_needTranslateY)) {
            needTranslateY = a.getBoolean(R.styleable.ImageViewExt_needTranslateY, false)
        }
        a.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The matrix reads width and height before super.setFrame applies the new bounds, so it is
        // rebuilt here once the new size is in place.
        setFrame(left, top, left + w, top + h)
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val drawable = drawable
        if (drawable == null) {
            return super.setFrame(l, t, r, b)
        }
        val matrix = Matrix()

        // Scale to fill the entire ImageView
        val scaleX = width / drawable.intrinsicWidth.toFloat()
        val scaleY = height / drawable.intrinsicHeight.toFloat()
        val scale: Float
        // 拉伸方向跟随较大的缩放比例
        if (scaleX > scaleY) {
            scale = scaleX
        } else {
            scale = scaleY
        }
        matrix.setScale(scale, scale, 0f, 0f)
        // Equal ratios also land here, with a zero shift.
        if (scale == scaleY) {
            matrix.postTranslate(-((scale * drawable.intrinsicWidth - width) / 2), 0f)
        } else {
            // Example: a 100×100 view with a 50×200 drawable gives scale 2 and scaled height 400.
            // The shift is -300 (bottom aligned), or -228 with needTranslateY.
            val offsetY = 36 * scale

            matrix.postTranslate(
                0f,
                -(scale * drawable.intrinsicHeight - height - if (needTranslateY) offsetY else 0f)
            )
        }

        imageMatrix = matrix

        return super.setFrame(l, t, r, b)
    }
}
