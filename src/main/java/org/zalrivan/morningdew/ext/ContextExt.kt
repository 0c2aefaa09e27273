package org.zalrivan.morningdew.ext

import android.content.Context

/**
 * getScreenMinSize() read as a property.
 */
val Context.screenMinSize: Int
    get() = getScreenMinSize()
