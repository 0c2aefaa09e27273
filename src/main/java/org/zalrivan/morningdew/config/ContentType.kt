/*
 * Names content kinds as fixed string tags, each cached by lazy; Video only forwards to videoType,
 * so both read "video".
 */
package org.zalrivan.morningdew.config

object ContentType {
    val scriptureType by lazy { "scripture" }
    val videoType by lazy { "video" }
    val Video get() = videoType
    val articleType by lazy { "article" }
    val planType by lazy { "plan" }
    val bannerType by lazy { "banner" }
    val dailyGodWordType by lazy { "dailyGodWord" }
}
