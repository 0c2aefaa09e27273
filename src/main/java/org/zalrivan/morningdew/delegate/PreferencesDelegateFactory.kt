/*
 * Builds a PreferencesDelegate that uses the file "appDailydevotions" and the app instance by
 * default; the T : Any bound rules out null defaults.
 */
package org.zalrivan.morningdew.delegate

import android.content.Context
import kotlin.reflect.KProperty
import org.zalrivan.morningdew.app.App

fun <T : Any> create(name: String,
                     defValue: T,
                     preferencesName: String = "appDailydevotions",
                     context: Context = App.instance,
                     onChange: ((p: KProperty<*>, T) -> Unit)? = null): PreferencesDelegate<T> {
    return PreferencesDelegate(name, defValue, preferencesName, context, onChange)
}
