package com.blankj.utilcode.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Project helper kept in this package: a SharedPreferences file named [name] with property
 * delegates. Writes go straight to the file, or into the open editor between beginEdit and
 * commitEdit/cancelEdit.
 */
open class Preferences(val name: String) {

    val preferences: SharedPreferences by lazy {
        Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    private var openEditor: SharedPreferences.Editor? = null

    /**
     * The editor opened by beginEdit; only valid between beginEdit and commitEdit/cancelEdit.
     */
    val editor: SharedPreferences.Editor
        get() = openEditor ?: throw IllegalStateException("beginEdit was not called")

    private var commitSync = false

    /**
     * Opens an editor that collects the writes until commitEdit; [commit] writes synchronously.
     */
    fun beginEdit(commit: Boolean) {
        openEditor = preferences.edit()
        commitSync = commit
    }

    fun commitEdit() {
        val e = openEditor ?: return
        if (commitSync) e.commit() else e.apply()
        openEditor = null
    }

    fun cancelEdit() {
        openEditor = null
    }

    private fun write(block: (SharedPreferences.Editor) -> Unit) {
        val open = openEditor
        if (open != null) {
            block(open)
        } else {
            val e = preferences.edit()
            block(e)
            e.apply()
        }
    }

    /**
     * A Boolean stored under the name of the property it is delegated from.
     */
    fun booleanPref(default: Boolean): ReadWriteProperty<Any?, Boolean> = BooleanPref(null, default)

    inner class BooleanPref(private val key: String?, private val default: Boolean) : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
            preferences.getBoolean(key ?: property.name, default)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
            write { it.putBoolean(key ?: property.name, value) }
    }

    inner class IntPref(private val key: String, private val default: Int) : ReadWriteProperty<Any?, Int> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Int = preferences.getInt(key, default)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) = write { it.putInt(key, value) }
    }

    inner class StringPref(private val key: String, private val default: String) : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String =
            preferences.getString(key, default) ?: default

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) = write { it.putString(key, value) }
    }

    inner class StringSetPref(private val key: String, private val default: Set<String>) : ReadWriteProperty<Any?, Set<String>> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Set<String> =
            preferences.getStringSet(key, default)?.toSet() ?: default

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Set<String>) =
            write { it.putStringSet(key, value) }
    }
}
