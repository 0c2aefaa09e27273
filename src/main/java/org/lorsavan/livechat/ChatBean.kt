/*
 * Immutable holder for one chat entry's display strings and link, every field defaulted.
 */
package org.lorsavan.livechat

data class ChatBean(
    val icon: String = "",
    val colour: String = "#ffE6EEFF",
    val textColour: String = "1",
    val description: String = "",
    val platform: String = "",
    val url: String = ""
)
