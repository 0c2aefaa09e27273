/*
 * Anonymous device identity; sequence defaults to DeviceIdManager's device id, fetched anew at
 * each construction.
 */
package org.zalrivan.morningdew.api.model

import com.blankj.utilcode.util.DeviceIdManager

data class AnonymousData(
    var sequence: String = DeviceIdManager.get().deviceId,
    val platform: String = "android",
)
