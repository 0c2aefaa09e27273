/*
 * Shows a video thumbnail cropped to fill, and once it has a drawable derives its height from the
 * width it is given.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.ceil

internal class ThumbnailView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    attrId: Int = 0
): AppCompatImageView(context, attributeSet, attrId) {

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    // Keeps a 16:9 aspect ratio once an image is set.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(drawable != null) {

            val width = MeasureSpec.getSize(widthMeasureSpec)
            // A width of 1080 gives 9 * 1080 / 16 = 607.5, rounded up to 608 so the height never
            // falls short of 16:9.
            val height = ceil(9f * width / 16.0)

            setMeasuredDimension(width, height.toInt())
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
