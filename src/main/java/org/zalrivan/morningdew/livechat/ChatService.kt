/*
 * Runs a background Android service that keeps a chat web page loaded in a ChatWebView placed
 * behind the main activity's content, and turns incoming chat messages into system notifications.
 * onStartCommand builds the view and a ChatWebController, sends the controller's events to
 * handleChatEvent, loads the page and inserts the view into the main activity's decor view.
 * onDestroy blanks and destroys the web view, detaches it and disposes the controller.
 * handleChatEvent and showNotification share the last-message fields and the running notification
 * id, and the companion starts or stops the service only while chatAvailable is true.
 */
package org.zalrivan.morningdew.livechat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.view.View
import android.view.ViewGroup

import androidx.core.app.NotificationCompat
import androidx.core.view.children

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.activityPendingIntent
import com.blankj.utilcode.util.broadcastPendingIntent

import java.util.Random

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.app.SplashActivity
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.lorsavan.livechat.ChatConfig
import org.lorsavan.livechat.ChatWebController
import org.lorsavan.livechat.ChatWebView

class ChatService : Service() {

    /**
     * Time and text of the last notified message, used to drop a repeat of the same text within
     * 3000 ms.
     */
    private var lastMessageTime = 0L
    private var lastMessage = ""
    /**
     * Starts at a random value in 0..59999 and goes up by one per notification; it is both the
     * notification id and the request code of both pending intents.
     */
    private var notificationId = Random().nextInt(60000)

    private var chatWebView: ChatWebView? = null
    private var chatBridge: ChatWebController? = null

    /**
     * On API 26+ the channel is created on the first call, and later calls find it by id and do
     * nothing; older versions need no channel.
     */
    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = context.getSystemService(NotificationManager::class.java)
            if (notificationChannel != null && notificationChannel.getNotificationChannel("livechat_channel_id") == null) {
                notificationChannel.createNotificationChannel(
                    NotificationChannel("livechat_channel_id", "livechat", 3)
                )
            }
        }
    }

    /**
     * Receives every event from the controller's callback; only "chat-message" is handled, and all
     * carries the message text.
     */
    private fun handleChatEvent(event: String?, all: String?) {
        if (event == "chat-message") {
            val current = ActivityUtils.getTopActivity()

            // the chat screen is already showing, so nothing to notify or count
            if (current is MainActivity) {
                val simpleName = ChatFragment::class.java.simpleName
                if (current.supportFragmentManager.findFragmentByTag(simpleName) != null) return
            }

            val message = all
            // Notifies when the text differs from the last one or more than 3000 ms have passed;
            // the same text at t=1000 and t=2500 gives one notification, and again at t=5000 gives
            // a second.
            if (!message.isNullOrEmpty() && (lastMessage != message || System.currentTimeMillis() - lastMessageTime > 3000L)) {
                lastMessage = message
                lastMessageTime = System.currentTimeMillis()
                // Posts only while ChatConfig's notifyIdCount is below 3.
                if (ChatConfig.getInstance().notifyIdCount < 3) {
                    showNotification(message)
                }
            }

            // The counter rises for any non-empty message, including duplicates and messages past
            // the notification limit, but not while the chat fragment is showing, because that
            // case returned above.
            if (!all.isNullOrEmpty()) {
                ChatConfig.getInstance().number = ChatConfig.getInstance().number + 1
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The web view gets an empty page and its history is cleared before it is destroyed, and every
     * ChatWebView is then removed from the main activity's decor view.
     */
    override fun onDestroy() {
        chatWebView?.webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        chatWebView?.webView?.clearHistory()
        chatWebView?.removeAllViews()
        chatWebView?.webView?.destroy()

        val view = App.getInstance().mainActivity?.window?.decorView
        if (view != null) {
            // Removing through this iterator deletes children from the ViewGroup while walking
            // them.
            val iterator = (view as ViewGroup).children.iterator() as MutableIterator<View>
            while (iterator.hasNext()) {
                if (iterator.next() is ChatWebView) {
                    iterator.remove()
                }
            }
        }
        chatWebView = null

        chatBridge?.dispose()
        chatBridge = null

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command builds a fresh view and controller in these fields.
        chatWebView = ChatWebView(this)

        val hostActivity = ActivityUtils.getActivityByContext(this)
        if (hostActivity != null) {
            e1.c_2.d(hostActivity)
        }

        // The controller drives chatWebView's inner web view with the fixed title string, the
        // locale's chat URL and the user's client id.
        chatBridge = ChatWebController(
            checkNotNull(chatWebView).webView,
            "\u6bcf\u65e5\u7075\u4fee",
            LocaleUtil.getChatUrl(),
            UserContext.getInstance().clientId
        ).also { controller ->
            controller.setCallback { event, all ->
                handleChatEvent(event, all)
            }
            controller.load()
        }

        // mainActivity!! throws when no main activity is registered; the catch prints the trace
        // and the service keeps running with the view unattached.
        try {
            val decorView = App.getInstance().mainActivity!!.window.decorView
            (decorView as ViewGroup).run {
                // Any ChatWebView from an earlier start is removed first, so only one sits in the
                // decor view.
                val iterator = children.iterator() as MutableIterator<View>
                while (iterator.hasNext()) {
                    if (iterator.next() is ChatWebView) {
                        iterator.remove()
                    }
                }
                // Index 0 puts the view behind the activity content, and -1 for both sizes is
                // MATCH_PARENT.
                addView(chatWebView, 0, ViewGroup.LayoutParams(-1, -1))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun showNotification(message: String) {
        // A tap opens SplashActivity when no main activity is registered, otherwise MainActivity;
        // the extras mark the launch as coming from chat and carry the saved locale code.
        val intent = if (App.getInstance().mainActivity == null) {
            Intent(this, SplashActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }.apply {
            putExtra("type", "chatService")
            putExtra("lang", LocaleUtil.getSavedLocaleCode())
        }

        var pendingIntent: PendingIntent

        createNotificationChannel(this)

        // FLAG_ONE_SHOT lets the content intent fire once, and the notificationId request code
        // keeps each notification's intent separate.
        pendingIntent = activityPendingIntent(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)!!

        var notificationManager: NotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        var deletePendingIntent: PendingIntent


        // The dismiss broadcast is limited to this package and carries the same id as the
        // notification.
        deletePendingIntent = broadcastPendingIntent(
            this,
            notificationId,
            Intent("org.lorsavan.livechat.chat_delete").apply {
                putExtra("id", notificationId)
                setPackage(packageName)
            },
            0
        )!!

        var build = NotificationCompat.Builder(this, "livechat_channel_id")
            .setSmallIcon(R.drawable.daily_notification_1)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.bg_shape
                )
            ).setContentText(message)
            .setContentTitle(
                LanguageUtil.applyLanguage(this).getString(R.string.notification_title)
            ).setDefaults(-1)
            .setColor(-0xff4cc5)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setDeleteIntent(deletePendingIntent)
            .build()
        // The id is recorded as a string before posting; the post-increment posts with the current
        // value and leaves value+1 for the next notification.
        ChatConfig.getInstance().addNotifyId("" + notificationId)
        notificationManager.notify(notificationId++, build)
    }

    companion object {
        /** Whether chat runs on the built-in platform; only then is the background service used. */
        var chatAvailable = false

        /**
         * setActive and toggle both forward to setServiceEnabled.
         */
        fun setActive(active: Boolean) = setServiceEnabled(active)

        fun toggle(enable: Boolean) = setServiceEnabled(enable)

        /**
         * Does nothing while chatAvailable is false. A start is skipped unless the user has
         * chatted, the chat privacy setting is on and the user is not disabled, and it is also
         * skipped when the service already runs; a stop is always attempted.
         */
        fun setServiceEnabled(enable: Boolean) {
            if (chatAvailable) {
                if (enable) {
                    if (!ChatConfig.getInstance().isChatted || !PlatformPrivacyPrefs.getInstance().isEnabled("chat") || UserContext.getInstance().isDisabled || ServiceUtils.isServiceRunning(
                            ChatService::class.java
                        )
                    ) return
                    ServiceUtils.startService(ChatService::class.java)
                } else {
                    ServiceUtils.stopService(ChatService::class.java)
                }
            }
        }
    }

}
