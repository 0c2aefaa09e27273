package org.zalrivan.morningdew.plan.transition

import android.view.View
import androidx.core.app.SharedElementCallback
import androidx.core.view.ViewCompat

/**
 * Keeps its own list of views. When the list is non-empty, every shared element name not starting
 * with "android" is replaced by these views.
 */
class MediaSharedElementCallback : SharedElementCallback() {
    private val sharedElements: MutableList<View> = mutableListOf()

    override fun onSharedElementEnd(
        sharedElementNames: List<String>?, sharedElements: List<View>?,
        sharedElementSnapshots: List<View>?
    ) {
        // Measure and lay out every registered shared element again at its current bounds.

        this.sharedElements.forEach {
            measureAndLayout(it)
        }
    }

    /**
     * Sets the views that take part in the shared element transition.
     */
    fun setSharedElements(vararg sharedElementViews: View) {
        // Replaces any earlier set. Calling with no views makes onMapSharedElements leave the
        // names and map untouched.
        sharedElements.clear()
        sharedElements.addAll(sharedElementViews)
    }

    override fun onMapSharedElements(
        names: MutableList<String>?,
        sharedElements: MutableMap<String, View>?
    ) {
        // With no registered views, the names and map Android passed in stay unchanged.
        if (this.sharedElements.isNotEmpty()) {
            // Only the names provided by Android (starting with "android") are kept.
            // All other names are removed, we'll provide our own.
            removeNames(names, sharedElements, filterOutAndroidNames(names!!))

            // Each view needs a transition name set, or the non-null assertion throws.
            this.sharedElements.forEach { view ->
                // Register each view under its own transition name.
                val transitionName: String = ViewCompat.getTransitionName(view)!!
                // If a kept "android" name equals a view's name, the list holds it twice while the
                // map entry is overwritten.
                names.add(transitionName)
                sharedElements!!.put(transitionName, view)
            }
        }
    }

    /**
     * Returns the names to drop, e.g. ["android:navigation:background", "cover"] gives ["cover"].
     */
    private fun filterOutAndroidNames(names: List<String>): List<String> =
        names.filter { !it.startsWith(prefix = "android") }

    private fun removeNames(
        names: MutableList<String>?,
        sharedElements: MutableMap<String, View>?,
        namesToRemove: List<String>
    ) {
        // removeAll drops every occurrence of each name, not just the first.
        if (namesToRemove.isNotEmpty()) {
            names!!.removeAll(namesToRemove)
            namesToRemove.forEach { nameToRemove ->
                sharedElements!!.remove(nameToRemove)
            }
        }
    }

    /**
     * Measures at exactly the current size and lays out at the current position, e.g. a 300x200
     * view stays 300x200 in place.
     */
    private fun measureAndLayout(view: View) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
        )
        view.layout(view.left, view.top, view.right, view.bottom)
    }
}
