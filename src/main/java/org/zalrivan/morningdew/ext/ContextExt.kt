package org.zalrivan.morningdew.ext

import android.content.Context

/**
 * getNavigationBarHeight() read as a property.
 */
val Context.navigationBarHeight: Int
    get() = getNavigationBarHeight()
