package org.zalrivan.morningdew.util

import android.content.Context

/**
 * The same context as getAppContext(), read as a property.
 */
val appContext: Context
    get() = getAppContext()
