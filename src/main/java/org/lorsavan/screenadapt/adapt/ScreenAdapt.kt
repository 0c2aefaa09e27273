/*
 * Collects screen adjustments for one Activity and can reapply them all. Each adapt method first
 * checks isSmallestWidthReached. If that holds, it builds a ScreenAdjuster (a named subclass, or
 * an anonymous one capturing the view and dp values), applies it at once through
 * onConfigureChanged, and registers it. refreshAll can then rerun every registered adjuster in
 * order, for example after rotation. Below the threshold a call changes nothing and registers
 * nothing. Every adapt method returns this, so calls can chain inside applyScreenAdapt.
 */
package org.lorsavan.screenadapt.adapt

import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.RecyclerView
import org.lorsavan.screenadapt.dpToPx
import org.lorsavan.screenadapt.isPortrait
import org.lorsavan.screenadapt.isSmallestWidthReached

/**
 * 屏幕适配执行器。
 *
 * 仅当屏幕最小宽度达到配置值时才执行适配。调用适配函数时：
 * 1. 实例化 [ScreenAdjuster] 且调用 [ScreenAdjuster.onConfigureChanged]。
 * 2. 将 [ScreenAdjuster] 添加到适配列表，之后可通过 [refreshAll] 统一刷新。
 */
class ScreenAdapt {
    /**
     * Every use below is guarded by the threshold check, which a resized window can pass later.
     */
    private var adapters: MutableList<ScreenAdjuster>? = mutableListOf()

    ///
    // 把适配项添加到适配列表中。
    ///
    fun addAdapter(adapter: ScreenAdjuster) {
        // When the threshold is not met the adapter is dropped, so it is not refreshed later even
        // if the screen then qualifies.
        if (isSmallestWidthReached()) {
            adapters!!.add(adapter)
        }

    }

    ///
    // 把适配项从适配列表中移除。
    ///
    fun removeAdapter(adapter: ScreenAdjuster?) {
        // Removal is skipped under the same condition, so an adapter added while qualifying stays
        // in the list.
        if (isSmallestWidthReached()) {
            adapters!!.remove(adapter)
        }

    }

    ///
    // checked 为 true 时用 post 延后执行 action，否则立即执行。
    ///
    private fun View.postOrRun(checked: Boolean, action: () -> Unit) {
        // The adjusters below pass true while layoutParams is still null, so the cast to
        // MarginLayoutParams runs later from the view's message queue. Otherwise the change is
        // applied synchronously.
        if (checked) {
            post(action)
        } else {
            action()
        }
    }

    ///
    // 刷新所有适配项，并且顺序执行。
    ///
    fun refreshAll() {
        if (isSmallestWidthReached()) {
            // Each call reruns every registered adjuster. Nothing merges two adjusters for the
            // same view, so each one writes its value again.
            adapters!!.forEach { it.onConfigureChanged() }
        }
    }

    ///
    // 适配 view 的高度。
    // portHeight、landHeight：单位 dp。
    ///
    fun adaptHeight(view: View?, portHeight: Int, landHeight: Int): ScreenAdapt {
        // With the threshold met, a null view throws at !!; below it, a null view is accepted and
        // ignored.
        if (isSmallestWidthReached()) {
            HeightAdjuster(view!!, portHeight, landHeight).apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        // Returned even when nothing was adapted, which keeps chained calls valid.
        return this
    }

    ///
    // 适配 view 宽度。
    ///
    fun adaptWidth(view: View?, portWidth: Int, landWidth: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            ViewWidthAdapt(view!!, portWidth, landWidth).apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 使用 [MarginAdjuster] 适配 view 的外边距。
    ///
    fun adaptMargins(view: View?, portMargin: Int, landMargin: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            // The nullable view goes to MarginAdjuster unchecked, so what happens on null depends
            // on that class.
            MarginAdjuster(view, portMargin, landMargin).apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 适配 view 在起始位置的外边距。单位 dp。
    ///
    fun marginStart(view: View, portMarginStart: Int, landMarginStart: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            // isPortrait is true only for portrait, so landscape and an undefined orientation both
            // take landMarginStart.
            object : ScreenAdjuster(view) {
                override fun onConfigureChanged() {
                    if (isPortrait()) {
                        view.postOrRun(view.layoutParams == null) {
                            // The same pixel value is written as the start margin and as
                            // leftMargin. The cast throws ClassCastException if the parent's
                            // layout params are not MarginLayoutParams.
                            MarginLayoutParamsCompat.setMarginStart(
                                view.layoutParams as ViewGroup.MarginLayoutParams,
                                dpToPx(portMarginStart)
                            )
                            (view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = dpToPx(portMarginStart)
                            // Changing fields of the existing layout params does not itself start
                            // a layout pass, hence the explicit request.
                            view.requestLayout()
                        }
                    } else {
                        view.postOrRun(view.layoutParams == null) {
                            MarginLayoutParamsCompat.setMarginStart(
                                view.layoutParams as ViewGroup.MarginLayoutParams,
                                dpToPx(landMarginStart)
                            )
                            (view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = dpToPx(landMarginStart)
                            view.requestLayout()
                        }
                    }
                }
            }.apply {
                // Applied once immediately, so the view matches the current orientation before any
                // refreshAll.
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 适配 view 在结束位置的外边距。单位 dp。
    ///
    fun marginEnd(view: View, portMarginEnd: Int, landMarginEnd: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            object : ScreenAdjuster(view) {
                override fun onConfigureChanged() {
                    if (isPortrait()) {
                        view.postOrRun(view.layoutParams == null) {
                            // End-side counterpart of marginStart: the value goes to the end
                            // margin and to rightMargin, with the same cast requirement.
                            MarginLayoutParamsCompat.setMarginEnd(
                                view.layoutParams as ViewGroup.MarginLayoutParams,
                                dpToPx(portMarginEnd)
                            )
                            (view.layoutParams!! as ViewGroup.MarginLayoutParams).rightMargin = dpToPx(portMarginEnd)
                            view.requestLayout()
                        }
                    } else {
                        view.postOrRun(view.layoutParams == null) {
                            MarginLayoutParamsCompat.setMarginEnd(
                                view.layoutParams as ViewGroup.MarginLayoutParams,
                                dpToPx(landMarginEnd)
                            )
                            (view.layoutParams!! as ViewGroup.MarginLayoutParams).rightMargin = dpToPx(landMarginEnd)
                            view.requestLayout()
                        }
                    }
                    // This request runs at once, so when the update was posted it comes before the
                    // new margins are set; the posted block requests its own layout.
                    view.requestLayout()
                }
            }.apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 使用 [PaddingAdjuster] 适配 view。
    ///
    fun adaptPaddings(view: View?, portMargin: Int, landMargin: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            PaddingAdjuster(view, portMargin, landMargin).apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 适配 view 在结束位置的内间距。单位 dp。
    ///
    fun adaptPaddingEnd(view: View, portValue: Int, landValue: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            object : ScreenAdjuster(view) {
                override fun onConfigureChanged() {
                    // setPaddingRelative is only available from API 17; older releases write the
                    // right padding, which does not follow layout direction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isPortrait()) {
                            // The other three paddings are read back at call time, so only the end
                            // padding changes; for example, portValue 16 at density 2 gives 32 px.
                            view.setPaddingRelative(view.paddingStart, view.paddingTop, dpToPx(portValue), view.paddingBottom)
                        } else {
                            view.setPaddingRelative(view.paddingStart, view.paddingTop, dpToPx(landValue), view.paddingBottom)
                        }
                    } else {
                        if (isPortrait()) {
                            view.setPadding(view.paddingLeft, view.paddingTop, dpToPx(portValue), view.paddingBottom)
                        } else {
                            view.setPadding(view.paddingLeft, view.paddingTop, dpToPx(landValue), view.paddingBottom)
                        }
                    }
                    view.requestLayout()
                }
            }.apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 适配 view 在起始位置的内间距。单位 dp。
    ///
    fun adaptPaddingStart(view: View, portValue: Int, landValue: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            object : ScreenAdjuster(view) {
                override fun onConfigureChanged() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isPortrait()) {
                            // Start-side counterpart: only the start padding (left below API 17)
                            // is replaced, and the others are kept as currently set.
                            view.setPaddingRelative(dpToPx(portValue), view.paddingTop, view.paddingEnd, view.paddingBottom)
                        } else {
                            view.setPaddingRelative(dpToPx(landValue), view.paddingTop, view.paddingEnd, view.paddingBottom)
                        }
                    } else {
                        if (isPortrait()) {
                            view.setPadding(dpToPx(portValue), view.paddingTop, view.paddingRight, view.paddingBottom)
                        } else {
                            view.setPadding(dpToPx(landValue), view.paddingTop, view.paddingRight, view.paddingBottom)
                        }
                    }
                    view.requestLayout()
                }
            }.apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 以 port 加上屏幕宽高差的一半作为竖屏值，使用 [HalfScreenStartAdjuster] 适配 view。
    ///
    fun adaptHalfScreenStart(view: View?, port: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            // HalfScreenStartAdjuster calls getScreenSize in its constructor, so setAppContext
            // must already have run or the !! there throws.
            HalfScreenStartAdjuster(view!!, port).apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 以 port 加上屏幕宽高差的一半作为竖屏值，使用 [HalfScreenEndAdjuster] 适配 view。
    ///
    fun adaptHalfScreenEnd(view: View?, port: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            HalfScreenEndAdjuster(view!!, port).apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }

    ///
    // 适配 RecyclerView 的列数。
    ///
    fun adaptSpanCount(view: RecyclerView?, portSpan: Int, landSpan: Int): ScreenAdapt {
        if (isSmallestWidthReached()) {
            // The nullable RecyclerView is passed to SpanCountAdjuster unchecked, unlike the !!
            // used for the height, width and half-screen adjusters.
            SpanCountAdjuster(view, portSpan, landSpan).apply {
                onConfigureChanged()
                addAdapter(this)
            }
        }
        return this
    }
}
