/*
 * Java-callable static margin setters for a View. Most go through update, which casts the layout
 * params to MarginLayoutParams, changes one field and assigns the params back so the view lays out
 * again. setMargins and setMarginStart instead forward to View extension functions in this
 * package.
 */
package org.zalrivan.morningdew.ext

import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat

/**
 * Margin setters for one side at a time. The view's layoutParams must be MarginLayoutParams.
 */
object ViewMarginHelper {

    @JvmStatic
    fun setMargins(view: View, margin: Int) {
        // The same value goes to all four sides.
        view.setMargins(margin, margin, margin, margin)
    }

    @JvmStatic
    fun setMarginLeft(view: View, margin: Int) = update(view) { it.leftMargin = margin }

    @JvmStatic
    fun setMarginTop(view: View, margin: Int) = update(view) { it.topMargin = margin }

    @JvmStatic
    fun setMarginRight(view: View, margin: Int) = update(view) { it.rightMargin = margin }

    @JvmStatic
    fun setMarginBottom(view: View, margin: Int) = update(view) { it.bottomMargin = margin }

    @JvmStatic
    fun setMarginStart(view: View, margin: Int) {
        // Goes through the View.setMarginStart extension rather than update, unlike setMarginEnd
        // below.
        view.setMarginStart(margin)
    }

    @JvmStatic
    fun setMarginEnd(view: View, margin: Int) = update(view) { MarginLayoutParamsCompat.setMarginEnd(it, margin) }

    private fun update(view: View, block: (ViewGroup.MarginLayoutParams) -> Unit) {
        // Fails with an exception if layoutParams is null or is not a MarginLayoutParams.
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        block(lp)
        // Reassigning the params is what makes the view request a new layout; changing the fields
        // alone would not.
        view.layoutParams = lp
    }
}
