/*
 * Bundles one app-start response: recommended apps, a YoutubeDataKey string, chat and platform
 * data, user messages and an integer status.
 */
package org.zalrivan.morningdew.api.model

import org.zalrivan.morningdew.entity.UserMessage
import org.lorsavan.livechat.ChatModel
import org.lorsavan.livechat.PlatformBean

data class AppStartModel(
    val recommendApp: List<RecommendApp>,
    val YoutubeDataKey: String,
    val online: ChatModel,
    val platform: List<PlatformBean>,
    val userMessage: List<UserMessage>,
    val status: Int
)
