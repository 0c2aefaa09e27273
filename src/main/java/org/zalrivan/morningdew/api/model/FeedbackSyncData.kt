/*
 * Request body for sending user feedback, with the platform fixed to "android".
 */
package org.zalrivan.morningdew.api.model

data class FeedbackSyncData(
        var userId: String = "",
        var message: String = "",
        var type: String ="",
        val platform: String = "android",
        var lang: String = "",
        var image: String = ""
)
