package org.zalrivan.morningdew.api.model

import com.blankj.utilcode.util.DeviceIdManager

/**
 * Defaults are evaluated on each construction, so sequence calls DeviceIdManager.get().deviceId anew per instance.
 */
data class FacebookData(
    var sequence: String = DeviceIdManager.get().deviceId,
    val platform: String = "android",
    var firstName: String = "",
    var lastName: String = "",
    var facebook: String = "",
    var email: String = "",
    var fbName: String = ""
)
