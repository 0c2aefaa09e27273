/*
 * Holds app-wide settings: night mode is read from the default SharedPreferences key "is_night"
 * and defaults to false. It also exposes a fixed enabled flag and an SDK check for Android 15 or
 * newer.
 */
package org.zalrivan.morningdew.util

import android.os.Build
import android.preference.PreferenceManager
import org.zalrivan.morningdew.app.App

object AppSettings {

    private val ENABLED = true

    @JvmStatic
    fun isNightMode(): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance())
        return sp.getBoolean("is_night", false)
    }

    fun isEnabled(): Boolean {
        return ENABLED
    }

    // isNightMode and isEnabled read as properties.
    val isNightMode: Boolean
        /**
         * The JvmName keeps this getter from clashing with the isNightMode() function, because the
         * getter would otherwise compile to that same name.
         */
        @JvmName("isNightModeValue") get() = isNightMode()
    val isEnabled: Boolean
        @JvmName("isEnabledValue") get() = isEnabled()

    @JvmStatic
    fun isAndroid15OrNewer(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
    }
}
