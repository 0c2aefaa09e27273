/*
 * Builds a centred horizontal row of icons from an Adapter: setImageViews reads the count once,
 * then for each index adds a 40dp square ImageView, has the adapter load its icon and sends its
 * taps back with that same index.
 */
package org.lorsavan.livechat

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils

/**
 * A row of platform icons; the adapter gives their number, loads each icon and handles taps.
 */
class PlatformView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface Adapter {
        fun getCount(): Int

        fun onItemClick(view: ImageView?, index: Int)

        fun loadItemIcon(view: ImageView?, index: Int)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * Each call clears the row first, so calling it again replaces the old icons; a count of zero
     * leaves the row empty.
     */
    fun setImageViews(adapter: Adapter) {
        removeAllViews()
        val size = SizeUtils.dp2px(40f)
        val margin = SizeUtils.dp2px(8f)
        for (index in 0 until adapter.getCount()) {
            val imageView = ImageView(context)
            // With 8dp on each side, neighbouring icons sit 16dp apart.
            addView(imageView, LayoutParams(size, size).apply { setMargins(margin, 0, margin, 0) })
            adapter.loadItemIcon(imageView, index)
            imageView.setOnClickListener { adapter.onItemClick(imageView, index) }
        }
    }
}
