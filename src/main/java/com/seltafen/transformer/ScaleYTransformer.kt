/*
 * Squashes pages vertically by their distance from the center: the centered page keeps full
 * height, pages one or more positions away stay at 0.9.
 */
package com.seltafen.transformer

import android.view.View

import androidx.viewpager.widget.ViewPager

class ScaleYTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        when {

            position < -1 -> page.scaleY = minScale

            // For example, position 0.05 gives max(0.9, 0.95) = 0.95.
            position <= 1 ->

                page.scaleY = Math.max(minScale, 1 - Math.abs(position))

            else -> page.scaleY = minScale
        }
    }

    companion object {

        private val minScale = 0.9f
    }
}
