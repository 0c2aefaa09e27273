package org.zalrivan.morningdew.util

/**
 * The screen-size checks of ScreenSizeUtil.kt, reached as ScreenSizeUtil.isTablet() etc.
 */
object ScreenSizeUtil {
    fun isTablet(): Boolean = org.zalrivan.morningdew.util.isTablet()

    val isTablet: Boolean
        @JvmName("isTabletValue") get() = isTablet()

    fun isPhone(): Boolean = org.zalrivan.morningdew.util.isPhone()

    fun isLargeScreen(): Boolean = isTablet()
}
