/*
 * Turns key/value pairs into Intent extras for a target class and starts the resulting Intent from
 * the given Context. createIntent picks, for each value, the putExtra overload that matches its
 * runtime type, and startActivity only wraps it.
 */
package org.zalrivan.morningdew.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Builds an Intent for [Class] with the pairs as extras, and starts it.
 */
object IntentHelper {

    @JvmStatic
    fun createIntent(context: Context, clazz: Class<out Any>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(context, clazz)
        // Branches are tried in order, so the narrower types must stay first: a Bundle is also
        // Parcelable, and a String matches CharSequence before Serializable. Any other type throws
        // IllegalArgumentException.
        params.forEach { (key, value) ->
            when (value) {
                // The cast selects the Serializable overload, so a null value is still stored
                // under its key.
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                // A list of Parcelables goes as a parcelable list: its items need not be Serializable.
                is List<*> -> if (value.all { it is Parcelable }) {
                    // all is true on an empty list, so listOf() is sent as an empty parcelable
                    // list.
                    @Suppress("UNCHECKED_CAST")
                    intent.putParcelableArrayListExtra(key, ArrayList(value as List<Parcelable>))
                } else {
                    // A list with any non-Parcelable item must itself be Serializable, or this
                    // cast throws ClassCastException.
                    intent.putExtra(key, value as Serializable)
                }
                is Serializable -> intent.putExtra(key, value)
                is IntArray -> intent.putExtra(key, value)
                is LongArray -> intent.putExtra(key, value)
                is FloatArray -> intent.putExtra(key, value)
                is DoubleArray -> intent.putExtra(key, value)
                is BooleanArray -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }

    @JvmStatic
    fun startActivity(context: Context, clazz: Class<out Any>, params: Array<out Pair<String, Any?>>) {
        context.startActivity(createIntent(context, clazz, params))
    }
}
