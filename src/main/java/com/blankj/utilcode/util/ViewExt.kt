package com.blankj.utilcode.util

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/*
 * Project view helpers kept in this package: visibility, one-side margins and paddings.
 */

fun <T : View> T.visible(): T {
    visibility = View.VISIBLE
    return this
}

/**
 * GONE when [gone] is true, INVISIBLE otherwise.
 */
fun <T : View> T.hide(gone: Boolean = true): T {
    visibility = if (gone) View.GONE else View.INVISIBLE
    return this
}

fun View.setTopMargin(px: Int) {
    val lp = layoutParams as ViewGroup.MarginLayoutParams
    lp.topMargin = px
    layoutParams = lp
}

fun View.setBottomMargin(px: Int) {
    val lp = layoutParams as ViewGroup.MarginLayoutParams
    lp.bottomMargin = px
    layoutParams = lp
}

fun View.setLeftPadding(px: Int) {
    setPadding(px, paddingTop, paddingRight, paddingBottom)
}

fun View.setTopPadding(px: Int) {
    setPadding(paddingLeft, px, paddingRight, paddingBottom)
}

/**
 * Shows [text], or hides the view when it is null or empty.
 */
fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
