/*
 * Holds one Gson instance, built with default settings, shared across callers.
 */
package org.zalrivan.morningdew.util

import com.google.gson.Gson

object GsonHolder {
    val gson: Gson = Gson()
}
