/*
 * Holds the latest app-start model in shared LiveData and refreshes it from the server.
 * refreshAppStart requests the model for the current user and ties the subscription to the main
 * activity when that is a LifecycleOwner; otherwise the subscription is left unbound until the
 * request ends. A 200 status publishes the model and feeds ChatStore, the user messages and
 * YoutubeKeyHelper, the helper ApiKeyInterceptor reads its key from. Any other status, or an
 * error, resets ChatStore with nulls.
 */
package org.zalrivan.morningdew.app

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.AppStartModel
import org.zalrivan.morningdew.ext.attachDialogLifecycle
import org.zalrivan.morningdew.ext.autoDisposeUntil
import org.zalrivan.morningdew.ext.toQueryValue
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.saveMessages
import org.zalrivan.morningdew.util.YoutubeKeyHelper
import org.lorsavan.livechat.ChatStore
import network.subscribeResult

object AppStart {
    /**
     * One instance for the process, since AppStart is an object; observers see the model from
     * every successful refresh.
     */
    private val appStartData = MutableLiveData<AppStartModel>()

    fun getAppStartData(): MutableLiveData<AppStartModel> {
        return appStartData
    }

    fun refreshAppStart() {
        val service = AppClient.apiService
        val userContext = UserContext.getInstance()
        // The request carries the current user id, encrypted like the other query values.
        val observable = service.getAppStart(
            userId = userContext.userId.toQueryValue()
        ).attachDialogLifecycle(null)
        val activity = App.getAppInstance().getMainActivity()
        (if (activity is LifecycleOwner) observable.autoDisposeUntil(activity)
        else observable.`as`(AutoDispose.autoDisposable(ScopeProvider.UNBOUND)))
            .subscribeResult(
                {
                    if (it.status == 200) {
                        getAppStartData().value = it
                        ChatStore.instance.update(it.online, it.platform)
                        saveMessages(it.userMessage)
                        YoutubeKeyHelper.storeKey(it.YoutubeDataKey)
                    } else {
                        ChatStore.instance.update(null, null)
                    }
                }, {
                    ChatStore.instance.update(null, null)
                })
    }
}
