/*
 * Gives callers the package-level create function as a method on an object, and fills in a
 * preferences file name, the App instance as context and no change listener when they are omitted.
 */
package org.zalrivan.morningdew.delegate

import android.content.Context
import kotlin.reflect.KProperty
import org.zalrivan.morningdew.app.App

/**
 * The factory reached as a class: PreferencesDelegateFactory.create(key, default).
 */
object PreferencesDelegateFactory {

    fun <T : Any> create(name: String,
                         defValue: T,
                         preferencesName: String = "appDailydevotions",
                         context: Context = App.instance,
                         onChange: ((p: KProperty<*>, T) -> Unit)? = null): PreferencesDelegate<T> {
        // Fully qualified, because an unqualified create here would call this method itself.
        return org.zalrivan.morningdew.delegate.create(name, defValue, preferencesName, context, onChange)
    }
}
