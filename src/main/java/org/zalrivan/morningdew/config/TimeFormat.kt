package org.zalrivan.morningdew.config

import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.is24HourFormat

/**
 * Caches whether the device uses 24-hour time format.
 */
object TimeFormat {
    /**
     * Read once on first access, so a change to the system setting is not seen until the process
     * restarts.
     */
    private val lazyIs24HourFormat by lazy { is24HourFormat(App.instance) }
    val is24HourFormat: Boolean
        get() = lazyIs24HourFormat
}
