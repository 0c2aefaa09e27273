package org.zalrivan.morningdew.api.model

import com.blankj.utilcode.util.o_2

/**
 * deviceId is set once when constructed and cannot be reassigned afterwards.
 */
data class FcmSyncData(
    val deviceId: String = o_2.b().d(),
    var platform: String = "android",
    var userId: String = "",
    var fcmToken: String = ""
)
