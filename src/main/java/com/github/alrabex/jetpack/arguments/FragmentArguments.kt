/*
 * Detects AndroidX Fragments and reads or replaces their arguments Bundle; the unchecked casts
 * throw ClassCastException for any other object.
 */
package com.github.alrabex.jetpack.arguments

import android.os.Bundle

import androidx.fragment.app.Fragment

internal object FragmentArguments {
    fun isFragment(target: Any): Boolean {
        return target is Fragment
    }

    fun getArguments(target: Any): Bundle? {
        return (target as Fragment).arguments
    }

    fun setArguments(target: Any, bundle: Bundle) {
        (target as Fragment).arguments = bundle
    }
}
