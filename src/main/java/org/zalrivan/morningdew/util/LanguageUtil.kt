package org.zalrivan.morningdew.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Puts the app's saved language (LocaleUtil) into a context's configuration.
 */
object LanguageUtil {

    /**
     * Updates the resources of [context] to the saved locale and returns a context created with
     * that configuration (for attachBaseContext / onAttach).
     */
    @JvmStatic
    fun applyLanguage(context: Context): Context {
        val locale = LocaleUtil.getSavedLocale()
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }

    // The other names callers use for applyLanguage.
    val wrapper: LanguageUtil
        get() = this
    val instance: LanguageUtil
        get() = this

    @JvmStatic
    fun wrapContext(context: Context): Context = applyLanguage(context)

    @JvmStatic
    fun bindLocale(context: Context): Context = applyLanguage(context)

    @JvmStatic
    fun getLocalizedContext(context: Context): Context = applyLanguage(context)

    @JvmStatic
    fun localizedContext(context: Context): Context = applyLanguage(context)

    @JvmStatic
    fun isEnglish(context: Context): Boolean = LocaleUtil.isEnglish()
}
