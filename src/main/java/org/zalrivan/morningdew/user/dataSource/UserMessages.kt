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
            // The items are changed in place, so the caller's objects also get the local save time
            // and decrypted text.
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
