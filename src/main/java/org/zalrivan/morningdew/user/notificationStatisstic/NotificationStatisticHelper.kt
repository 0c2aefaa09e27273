/*
 * Uploads a notification id through the API client, bound to the lifecycle owner with the default
 * dialog, and uses the shared enabled flag to limit how often a failed upload repeats.
 */
package org.zalrivan.morningdew.user.notificationStatisstic

import androidx.lifecycle.LifecycleOwner
import network.subscribeResult as subscribeBy
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.ext.autoDisposeWithDialogDefault

class NotificationStatisticHelper {
    var enabled = true

    fun collectNotificationId(id: String, lifecycleOwner: LifecycleOwner) {
        AppClient.apiService.uploadNotificationStastic(id)
            .autoDisposeWithDialogDefault(lifecycleOwner)
            .subscribeBy(onNext = {
                enabled = true
            }, onError = {
                // On failure the request is retried once
                if (enabled) {
                    // Clearing the flag before the recursive call makes a second failure take the
                    // else branch, which sets it back to true so the next id starts with a retry
                    // available.
                    enabled = false
                    collectNotificationId(id, lifecycleOwner)
                } else {
                    enabled = true
                }
            })
    }
}
