/*
 * Bundles device id, platform, user id and FCM token; deviceId defaults to DeviceIdManager's id.
 */
package org.zalrivan.morningdew.api.model

import com.blankj.utilcode.util.DeviceIdManager

data class FcmSyncData(
    val deviceId: String = DeviceIdManager.get().deviceId,
    var platform: String = "android",
    var userId: String = "",
    var fcmToken: String = ""
)
