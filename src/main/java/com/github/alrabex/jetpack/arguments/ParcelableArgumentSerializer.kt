/*
 * Stores and reads a Parcelable argument in a Bundle by name; reading a missing or null entry
 * throws NullPointerException through !!.
 */
package com.github.alrabex.jetpack.arguments

import android.os.Bundle
import android.os.Parcelable

internal object ParcelableArgumentSerializer: ArgumentSerializer<Parcelable> {
    override fun getValue(bundle: Bundle, name: String): Parcelable {
        return bundle.getParcelable(name)!!
    }

    override fun putValue(bundle: Bundle, name: String, value: Parcelable) {
        bundle.putParcelable(name, value)
    }
}
