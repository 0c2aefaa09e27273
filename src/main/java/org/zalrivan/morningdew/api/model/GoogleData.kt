/*
 * Request body pairing tokens with a device identifier taken from DeviceIdManager by default.
 */
package org.zalrivan.morningdew.api.model

import com.blankj.utilcode.util.DeviceIdManager

data class GoogleData(
        var sequence: String = DeviceIdManager.get().deviceId,
        val platform: String = "android",
        var tokens: String? = ""
)
