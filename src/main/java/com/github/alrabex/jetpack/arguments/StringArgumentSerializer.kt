/*
 * Stores and reads a String argument in a Bundle by name; getValue throws NullPointerException on
 * a missing entry.
 */
package com.github.alrabex.jetpack.arguments

import android.os.Bundle

internal object StringArgumentSerializer: ArgumentSerializer<String> {
    override fun getValue(bundle: Bundle, name: String): String {
        return bundle.getString(name)!!
    }

    override fun putValue(bundle: Bundle, name: String, value: String) {
        bundle.putString(name, value)
    }
}
