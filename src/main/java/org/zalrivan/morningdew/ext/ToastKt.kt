/*
 * Extension helpers that show a short toast from a Context or Fragment, given a string resource id
 * or literal text, each handing the work to runOnMainThread.
 */
package org.zalrivan.morningdew.ext

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

inline fun Context.showToast(@StringRes message: Int) = runOnMainThread {
    // The qualified this picks the extension's Context receiver.
    Toast.makeText(this@showToast, message, Toast.LENGTH_SHORT).show()
}

inline fun Context.showToastText(message: CharSequence) = runOnMainThread {
    Toast.makeText(this@showToastText, message, Toast.LENGTH_SHORT).show()
}

inline fun Fragment.showFragmentToast(@StringRes message: Int) = runOnMainThread {
    // A null activity silently skips the toast.
    activity?.let {
        Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
    }
}

inline fun Fragment.showFragmentToastText(message: CharSequence) = runOnMainThread {
    activity?.let {
        Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
    }
}
