package org.zalrivan.morningdew.fcm

/**
 * Firebase的Topic主要分为以下几类
 * 1.lang 多语言
 * 2.area 地区
 * 3.计划通知 + planType
 * 4.文章通知 + articleType
 * 5.视频通知 + videoType
 * 6.信息通知 + notificationType
 */
data class TopicsModel(
    var lang: String = "",
    var area: String = "",
    var planType: String = "",
    var articleType: String = "",
    var videoType: String = "",
    var notificationType:String="",
)
