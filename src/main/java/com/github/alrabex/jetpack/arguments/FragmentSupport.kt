package com.github.alrabex.jetpack.arguments

import androidx.fragment.app.Fragment

internal object FragmentSupport {
    // True when the Fragment class can be accessed at runtime.
    private val fragmentAvailable: Boolean = try {
        // Evaluated once, on the object's first use; any Exception here makes the result false.
        Fragment::class.java
        true
    } catch (e: Throwable) {
        false
    }

    fun supports(target: Any): Boolean {
        // The cached availability flag is checked before the type test.
        return fragmentAvailable && FragmentArguments.isFragment(target)
    }
}
