/*
 * Thin receivers over KeyboardUtil for activities, possibly null dialogs, and views.
 */
package org.zalrivan.morningdew.ext

import android.app.Activity
import android.app.Dialog
import android.view.View
import org.zalrivan.morningdew.util.KeyboardUtil

/**
 * Activity
 */
fun Activity.hideKeyboard() {
    KeyboardUtil.hideKeyboard(this)
}

/**
 * 根据动态生成的dialog隐藏键盘
 */
fun Dialog?.hideDialogKeyboard() {
    KeyboardUtil.hideKeyboard(this)
}

fun Activity.hideKeyboardFromView(view: View) {
    // Delegates to setupHideKeyboardOnTouch rather than hideKeyboard.
    KeyboardUtil.setupHideKeyboardOnTouch(this, view)
}

fun showViewKeyboard(view: View?) {
    // A null view is ignored.
    view?.let {
        KeyboardUtil.showKeyboard(it)
    }
}
