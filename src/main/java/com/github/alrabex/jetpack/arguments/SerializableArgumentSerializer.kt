/*
 * Stores and reads a Serializable argument in a Bundle by name; a missing or null entry makes
 * getValue throw NullPointerException through !!.
 */
package com.github.alrabex.jetpack.arguments

import android.os.Bundle

import java.io.Serializable

internal object SerializableArgumentSerializer: ArgumentSerializer<Serializable> {
    override fun getValue(bundle: Bundle, name: String): Serializable {
        return bundle.getSerializable(name)!!
    }

    override fun putValue(bundle: Bundle, name: String, value: Serializable) {
        bundle.putSerializable(name, value)
    }
}
