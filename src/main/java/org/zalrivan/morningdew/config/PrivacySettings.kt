/*
 * Exposes two stored on/off switches, one for analytics and one for crash reporting, each read and
 * written through a preference delegate.
 */
package org.zalrivan.morningdew.config

import org.zalrivan.morningdew.BuildConfig
import org.zalrivan.morningdew.delegate.create

/**
 * User privacy preferences for analytics and crash reporting.
 */
object PrivacySettings {
    /**
     * Defaults to true for every build type except exactly "debug", so debug builds start with the
     * switch off.
     */
    private val analyticsEnablePreference = create(name = "analytics_enable", defValue = BuildConfig.BUILD_TYPE != "debug")
    private val crashEnablePreference = create(name = "crash_enable", defValue = BuildConfig.BUILD_TYPE != "debug")

    @JvmStatic
    var analyticsEnable by analyticsEnablePreference
    @JvmStatic
    var crashEnable by crashEnablePreference
}
