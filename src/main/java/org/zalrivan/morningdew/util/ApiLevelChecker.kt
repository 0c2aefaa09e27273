package org.zalrivan.morningdew.util

import android.os.Build

/**
 * The API-level checks the screens branch on, in one place.
 */
object ApiLevelChecker {

    /**
     * Android 11 (API 30) or later.
     */
    @JvmStatic
    fun isAndroid11OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * The list is scrolled back to the shared element on return from Android 11 on.
     */
    @JvmStatic
    fun isReturnTransitionSupported(): Boolean = isAndroid11OrLater()

    @JvmStatic
    fun isTransitionSupported(): Boolean = isAndroid11OrLater()

    /**
     * ActivityOptions.makeSceneTransitionAnimation needs API 21.
     */
    @JvmStatic
    fun isSceneTransitionSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    @JvmStatic
    fun isSupportedLevel(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    @JvmStatic
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    @JvmStatic
    fun check(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /**
     * Android 13 (API 33) or later, where posting notifications needs a runtime permission.
     */
    @JvmStatic
    fun isHighApiLevel(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
