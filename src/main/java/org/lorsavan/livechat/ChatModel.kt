package org.lorsavan.livechat

/**
 * The chat settings from the app-start data: the chat entry on the home screens, the other
 * platforms offered with their guide text, and the promo popup with its buttons.
 */
data class ChatModel(
    val guide: String,
    val popup: List<ChatBean>,
    val home: ChatBean?,
    val other: List<ChatBean>?,
    val popup_img: String?,
    val popup_pad_img: String?,
    val popup_text: String?,
    val popup_text_color: String?
)
