/*
 * Fetches messages from the server into the local store and exposes the stored messages as
 * LiveData. getMessageFromServer ties the request to the owner's lifecycle with a dialog and hands
 * each result to saveMessages. getMessages reads the Room rows, which emit again whenever the
 * message table changes.
 */
package org.zalrivan.morningdew.user.dataSource

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.DeviceIdManager
import network.subscribeResult as subscribeBy
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.toQueryValue

/**
 * Both methods key messages by the logged-in user id, or by the device id when no one is logged in.
 */
class UserMessageDataSource {

    fun getMessageFromServer(owner: LifecycleOwner) {
        // For a disabled user, no request is made and the stored messages stay as they are.
        if (UserContext.getInstance().isDisabled) return
        val userId = if (UserContext.getInstance().isLoggedIn) {
            UserContext.getInstance().userId
        } else {
            DeviceIdManager.get().deviceId
        }
        // Errors are dropped, so a failed request stores nothing.
        AppClient.apiService.getUserMessage(userId.toQueryValue())
            .autoDisposeWithDialog(owner)
            .subscribeBy(
                onNext = {
                    saveMessages(it.result)
                },
                onError = {
                }
            )
    }

    fun getMessages(): LiveData<List<UserMessage>> {
        val userId = if (UserContext.getInstance().isLoggedIn) {
            UserContext.getInstance().userId
        } else {
            DeviceIdManager.get().deviceId
        }
        // The query also returns type 0 rows and rows for the device id, limited to the saved
        // locale's language.
        return UserRepository.getInstance().getMessagesForUser(userId)
    }
}
