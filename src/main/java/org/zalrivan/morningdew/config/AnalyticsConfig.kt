package org.zalrivan.morningdew.config

/**
 * Whether the user allows analytics (the privacy setting).
 */
fun isAnalyticsAllowed(): Boolean = PrivacySettings.analyticsEnable
