package org.zalrivan.morningdew.user

import android.view.View
import com.google.android.material.textfield.TextInputLayout

/**
 * Focus changes of the layout's EditText, with the EditText as the view.
 */
fun TextInputLayout.setOnEditTextFocusChange(listener: (View, Boolean) -> Unit) {
    editText?.setOnFocusChangeListener(listener)
}

/**
 * Moves the hint to match the EditText's current text and focus, without animation, after the
 * text was set from code.
 */
fun TextInputLayout.updateLabelState() {
    val method = TextInputLayout::class.java.getDeclaredMethod("updateLabelState", Boolean::class.javaPrimitiveType)
    method.isAccessible = true
    method.invoke(this, false)
}
