package org.zalrivan.morningdew.user.dataSource

import com.blankj.utilcode.util.DeviceIdManager
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.ext.decryptAes

/**
 * A null or empty list does nothing. Otherwise type 0 messages go to the device id and the rest to
 * the user key.
 */
fun saveMessages(messages: List<UserMessage>?) {
    val userId = if (UserContext.getInstance().isLoggedIn) {
        UserContext.getInstance().userId
    } else {
        DeviceIdManager.get().deviceId
    }
    val deviceId = DeviceIdManager.get().deviceId
    if (!messages.isNullOrEmpty()) {
        // Copies are saved, so the caller's list keeps the server's encrypted text and a second save
        // of it stores the same readable text.
        val messages = messages.map { it.copy() }
        messages.forEach {
            // type 0 的消息归属于设备, 其余归属于用户
            val messageUserId = when (it.type) {
                0 -> {
                    deviceId
                }
                else -> {
                    userId
                }
            }
            // Each copy gets its owner, the local save time and the decrypted text.
            it.apply {
                this.userId = messageUserId
                time = System.currentTimeMillis()
                message = message.decryptAes()
                content = content.decryptAes()
            }
        }
        // New messages are added; messages already stored are left as they are, read state included.
        UserRepository.getInstance().updateMessages(messages)
    }
}
