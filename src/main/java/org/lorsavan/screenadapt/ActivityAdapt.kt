/*
 * Keeps one ScreenAdapt per Activity, created on the first getScreenAdapt call, which also puts a
 * zero-size EmptyView first in the decor view. applyScreenAdapt runs a setup block on that
 * instance. getActivity walks ContextWrapper base contexts to the hosting Activity, or returns
 * null.
 */
package org.lorsavan.screenadapt

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import java.util.WeakHashMap

/**
 * Weak keys let a finished Activity's entry be collected without an explicit removal.
 */
private val adaptMap = WeakHashMap<Activity, ScreenAdapt>()

/**
 * 适配屏幕。
 */
inline fun Activity.applyScreenAdapt(adapt: ScreenAdapt.() -> Unit) {
    getScreenAdapt().adapt()
}

/**
 * 返回 [this] 绑定的 [Activity]。
 */
fun Context.getActivity(): Activity? =
    when (this) {
        is Activity -> this
        is ContextWrapper -> if (this is Activity) this else this.baseContext.getActivity()
        else -> null
    }

/**
 * 返回 [this] 绑定的 [Activity]。
 */
fun View.getActivity(): Activity? = context.getActivity()

/**
 * [Activity] 屏幕适配项。
 */
fun Activity.getScreenAdapt(): ScreenAdapt {
    if (adaptMap[this] == null) {
        adaptMap[this] = ScreenAdapt()
        // 若 DecorView 里还没有 EmptyView，则在最前面添加一个大小为 0 的 EmptyView。
        val parent = window.decorView as ViewGroup
        // Stops a duplicate EmptyView when the map entry was removed, for example through
        // getScreenAdaptMap, but the decor view still holds one.
        if (!parent.hasEmptyView()) {
            parent.addView(EmptyView(this), 0, ViewGroup.LayoutParams(0, 0))
        }
    }
    return adaptMap[this]!!
}

/**
 * [Activity] 到 [ScreenAdapt] 的映射。
 */
fun getScreenAdaptMap(): WeakHashMap<Activity, ScreenAdapt> = adaptMap

private fun ViewGroup.hasEmptyView(): Boolean {
    children.forEach { view ->
        if (view is EmptyView) {
            return true
        }
    }
    return false
}
