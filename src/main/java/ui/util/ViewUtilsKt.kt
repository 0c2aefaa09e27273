package ui.util

import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * @return converted value in pixels from this DP value
 */
val Int.dpToPx: Int
    get() = Math.round(this * (Resources.getSystem().displayMetrics.densityDpi / 160f))
/**
 * @return converted value in pixels from this DP value
 */
val Float.dpToPx: Int
    get() = Math.round(this * (Resources.getSystem().displayMetrics.densityDpi / 160f))

/**
 * @return converted value in DP from this pixel value
 */
val Int.pxToDp: Int
    get() = Math.round(this / (Resources.getSystem().displayMetrics.densityDpi / 160f))
/**
 * @return converted value in DP from this pixel value
 */
val Float.pxToDp: Int
    get() = Math.round(this / (Resources.getSystem().displayMetrics.densityDpi / 160f))

/**
 * Requests focus on this [EditText] and, if focus was taken, shows the soft keyboard for it.
 */
fun EditText.requestFocusAndShowKeyboard() {
    // The keyboard is shown only if focus was granted; SHOW_IMPLICIT marks the request as not
    // user-initiated.
    if (this.requestFocus()) {
        this.context.getInputMethodManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun View.setOnClick(f: (view: View) -> Unit) {
    setOnClickListener(ClickListenerAdapter(f))
}

fun View.setOnFocusChange(f: (view: View, hasFocus: Boolean) -> Unit) {
    setOnFocusChangeListener(FocusChangeListenerAdapter(f))
}

fun View.setOnLongClick(f: (v: View) -> Boolean) {
    setOnLongClickListener(LongClickListenerAdapter(f))
}


fun View.hideKeyboard() {
    // windowToken is null while the view is detached, so nothing is hidden then.
    this.context.getInputMethodManager().hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * Uses this view's resources, unlike Int.dpToPx, which reads Resources.getSystem().
 */
fun View.viewDpToPx(dp: Int): Int {
    val displayMetrics = displayMetrics3
    // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: density 1.5,
    // dp 3 gives 4.5 + 0.5, so 5.
    return (displayMetrics.density * dp + 0.5).toInt()
}

/**
 * Obtains Display Metrics from this [View]'s resources
 */
val View.displayMetrics3: DisplayMetrics
    get() = resources.displayMetrics
