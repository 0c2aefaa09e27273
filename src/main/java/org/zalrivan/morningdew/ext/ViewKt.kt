/*
 * Kotlin extension helpers for Android views: they turn off RecyclerView animations, locate an
 * EditText cursor, snapshot view geometry, throttle clicks, adjust padding and margins, tint
 * toolbar icons and clear focus on outside touches. isClickAllowed and isViewClickAllowed read and
 * write the same TimestampHolder.timestamp, so a click accepted by either blocks both for the
 * window. The margin setters require the view's layoutParams to be MarginLayoutParams, or the cast
 * throws.
 */
package org.zalrivan.morningdew.ext

import android.os.Build
import android.text.Selection
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlin.math.abs
import org.zalrivan.morningdew.entity.ViewInfo
import ui.util.hideKeyboard
import ui.util.setOnClick

/**
 * 禁用RecyclerView的动画
 */
fun RecyclerView.disableItemAnimations() {
    // Zero durations make any pending add, change, move or remove finish at once; the cast below
    // also requires a non-null SimpleItemAnimator.
    itemAnimator?.addDuration = 0
    itemAnimator?.changeDuration = 0
    itemAnimator?.moveDuration = 0
    itemAnimator?.removeDuration = 0
    (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
}

/**
 * EditText的光标位置
 */
fun EditText.getCursorOffsetY(): Int {
    // With no selection this returns -1, so the code falls back to the first line.
    val cursorPosition = Selection.getSelectionStart(text)
    // 根据光标位置获取行
    val cursorLine = if (cursorPosition != -1) {
        layout.getLineForOffset(cursorPosition)
    } else {
        0
    }

    val topY = layout.getLineBottom(cursorLine)
    // The gap between view height and text height is split evenly, e.g. measuredHeight 120 and
    // layout height 80 add 20, turning a line bottom of 40 into 60.
    val padding = (measuredHeight - layout.height) / 2
    return topY + padding
}

/**
 * View的信息
 */
fun View.getViewInfo(): ViewInfo {
    val location = IntArray(2)
    // These coordinates are relative to the window, not the screen.
    getLocationInWindow(location)
    return ViewInfo(location[0], location[1], this.width, this.height)
}

/**
 * 关于点击太快的问题
 *
 * @param [millisecond] 毫秒
 * @return 是否能响应事件
 */
fun isClickAllowed(millisecond: Int = 1000): Boolean {
    // A click passes when more time than the window has passed, or when the stored time is over
    // 400 ms ahead of now. With the last accepted click at 10,000 and the default 1000, a click at
    // 10,500 fails and leaves the timestamp alone, while one at 11,001 passes and is stored.
    return if (System.currentTimeMillis() - TimestampHolder.timestamp > millisecond || System.currentTimeMillis() - TimestampHolder.timestamp < -400) {
        TimestampHolder.timestamp = System.currentTimeMillis()
        true
    } else {
        false
    }
}

fun View.isViewClickAllowed(millisecond: Int = 1000): Boolean {
    // The same rule as isClickAllowed, sharing its stored timestamp.
    return if (System.currentTimeMillis() - TimestampHolder.timestamp > millisecond || System.currentTimeMillis() - TimestampHolder.timestamp < -400) {
        TimestampHolder.timestamp = System.currentTimeMillis()
        true
    } else {
        false
    }
}

/**
 * 批量添加点击事件
 *
 * @param views  views
 * @param listener listener
 */
fun setOnClickListeners(vararg views: View, listener: (View) -> Unit) {
    views.forEach { v ->
        v.setOnClick { listener(it) }
    }
}

fun EditText.setOnClickByTouch(f: (view: View) -> Unit) {
    var xP = 0f
    var yP = 0f
    var time: Long = 0

    // Every branch returns false, so the EditText still gets each event for focus and cursor
    // handling.
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                xP = event.x
                yP = event.y
                time = System.currentTimeMillis()
                false
            }
            MotionEvent.ACTION_MOVE -> false
            MotionEvent.ACTION_UP -> {
                // A tap means under 10 px of movement on both axes and under 200 ms; f receives
                // this EditText.
                if (abs(xP - event.x) < 10 && abs(yP - event.y) < 10 && abs(System.currentTimeMillis() - time) < 200) {
                    f(this)
                }
                false
            }
            else -> false
        }
    }
}

/**
 * view设置padding，这里需要适配有些低于17的版本
 *
 *
 * Set the padding
 *
 * @param left   left
 * @param top    top
 * @param right  right
 * @param bottom bottom
 */
fun View.setPaddingCompat(left: Int, top: Int, right: Int, bottom: Int) {
    val version = Build.VERSION.SDK_INT
    // From API 17 the values are start and end, so left and right swap in right-to-left layouts.
    if (version < 17) {
        setPadding(left, top, right, bottom)
    }
    if (version > 17 || version == 17) {
        setPaddingRelative(left, top, right, bottom)
    }
}

/**
 * 设置view是否可用，以及透明度
 *
 *
 * Set enabled state and transparency of view
 *
 * @param isEnabled enabled state and transparency
 */
fun View.setEnabledAlpha(isEnabled: Boolean) {
    this.isEnabled = isEnabled
    alpha = if (isEnabled) 1F else 0.5F
}


/**
 * 设置view的margin
 *
 *
 * Set margin of view
 *
 * @param left   margin of left
 * @param top    margin of top
 * @param right  margin of right
 * @param bottom margin of bottom
 */
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    val lp = layoutParams as ViewGroup.MarginLayoutParams
    // Left and right are stored as start and end margins, so they swap in right-to-left layouts.
    MarginLayoutParamsCompat.setMarginStart(lp, left)
    MarginLayoutParamsCompat.setMarginEnd(lp, right)
    lp.topMargin = top
    lp.bottomMargin = bottom
    // Assigning layoutParams again triggers a new layout.
    layoutParams = lp
}

/**
 * 设置view的marginStart
 *
 *
 * Set margin start of view
 *
 * @param start  margin of start
 */
fun View.setMarginStart(start: Int) {
    val lp = layoutParams as ViewGroup.MarginLayoutParams
    MarginLayoutParamsCompat.setMarginStart(lp, start)
    layoutParams = lp
}

fun View.setHorizontalPadding(padding: Int) {
    setPadding(padding, paddingTop, padding, paddingBottom)
}

fun View.setVerticalPadding(padding: Int) {
    setPadding(paddingLeft, padding, paddingRight, padding)
}


/**
 * 修改Toolbar上Icon的颜色
 */
fun Toolbar.tintToolbarIcons(color: Int){
    // Here color is a resource id; mutate() keeps the tint from reaching other drawables that
    // share the same state.
    val states = ContextCompat.getColorStateList(context , color)
    // Navigation icon
    navigationIcon?.constantState?.newDrawable()?.mutate()?.let {
        setNavigationIcon(it.tintDrawableWithStateList(states!!))
    }
    // Icons from the menu
    menu.let { menu ->
        for (i in 0 until menu.size()) {
            menu.getItem(i).let { item ->
                item.icon?.let {
                    it.mutate()?.tintDrawableWithStateList(states!!)
                }
            }
        }
    }
}

fun EditText.setClearFocusOnTouch(view: View)  {
    if (view !is EditText) {
        // Touching any non-EditText view in the tree clears this field's focus and hides the
        // keyboard. It replaces that view's touch listener and returns false so the touch still
        // goes on.
        view.setOnTouchListener { v, _
            ->
            if (hasFocus()) {
                clearFocus()
                hideKeyboard()
            }
            false
        }
    }

    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            val innerTouchedView: View = view.getChildAt(i)
            // The recursion covers every nested child of the group.
            setClearFocusOnTouch(innerTouchedView)
        }
    }
}
