/*
 * Keeps one ScreenAdaptLayoutInflater per view type, created on first inflation, so that binding a
 * holder can reapply adaptation through the inflater that built its view.
 */
package org.lorsavan.screenadapt.recyclerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 包装RecyclerView.Adapter中数据绑定和View构建的逻辑
 */
open class ScreenAdaptHelper {
    val screenAdaptLayoutInflaterMap: MutableMap<Int, ScreenAdaptLayoutInflater> by lazy {
        mutableMapOf()
    }

    private fun getOrCreateInflater(context: Context, type: Int): ScreenAdaptLayoutInflater {
        // Later inflations of the same type reuse the cached inflater, which keeps the Context of
        // the first call.
        if (screenAdaptLayoutInflaterMap[type] == null) {
            screenAdaptLayoutInflaterMap[type] = createInflater(context, type)
        }
        return screenAdaptLayoutInflaterMap[type]!!
    }

    fun bindHolder(holder: RecyclerView.ViewHolder) {
        screenAdaptLayoutInflaterMap[holder.itemViewType]?.applyAdapt(holder)
    }

    fun inflateView(parent: ViewGroup, viewType: Int, layoutId: Int): View {
        return getOrCreateInflater(parent.context, viewType).inflate(layoutId, parent, false)
    }

    /**
     * Override to supply a differently built inflater per type.
     */
    open fun createInflater(context: Context, type: Int): ScreenAdaptLayoutInflater {
        return ScreenAdaptLayoutInflater.create(context)
    }

}
