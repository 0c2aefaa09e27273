/*
 * A property delegate that keeps one typed value under a key in a named SharedPreferences file.
 * Reads pick the getter by the default value's runtime type. Writes pick the putter by the written
 * value's type, save through apply, and then call the optional onChange. The file is opened
 * lazily, so the context is first used on the first read or write.
 */
package org.zalrivan.morningdew.delegate

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.zalrivan.morningdew.app.App

class PreferencesDelegate<T>(private val name: String,
                             private val defValue: T,
                             preferencesName: String,
                             val context: Context = App.instance,
                             private val onChange: ((p: KProperty<*>, value: T) -> Unit)? = null)
    : ReadWriteProperty<Any?, T> {

    /**
     * Opened in private mode; delegates that name the same file share its contents.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
    }

    private fun <T> readValue(name: String, defValue: T): T {

        // Only Long, String, Int, Boolean and Float defaults work; any other type, such as Double,
        // throws on every read.
        val res = when (defValue) {
            is Long -> preferences.getLong(name, defValue)
            is String -> preferences.getString(name, defValue)
            is Int -> preferences.getInt(name, defValue)
            is Boolean -> preferences.getBoolean(name, defValue)
            is Float -> preferences.getFloat(name, defValue)
            else -> throw IllegalArgumentException("PreferencesDelegate not this type")
        }

        return res!! as T
    }

    private fun <U> writeValue(name: String, value: U) {
        preferences.edit().apply {
            // The value's runtime type, not T, picks the putter, so a null value reaches else and
            // throws.
            when (value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                else -> {
                    throw IllegalArgumentException("PreferencesDelegate not this type")
                }
            }
        }.apply()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(name, value)
        // This runs after apply, which updates memory at once but may not have finished writing to
        // disk.
        onChange?.invoke(property, value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(name, defValue)
    }
}
