/*
 * Implements two TextWatcher callbacks as no-ops, so subclasses need only supply afterTextChanged,
 * which stays abstract.
 */
package ui.util

import android.text.TextWatcher

abstract class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
