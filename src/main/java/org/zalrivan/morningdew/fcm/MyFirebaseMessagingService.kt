/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a notification payload
 * into a system notification that opens the app. onMessageReceived first copies a fixed set of
 * known data keys into dataMap. createPendingIntent then reads that map to build the launch
 * Intent, choosing the extras by the message type. The shared dataMap is cleared and refilled on
 * every message, so createPendingIntent must run after the copy step. notificationId starts at a
 * random value and grows by one for each notification shown.
 */
package org.zalrivan.morningdew.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_ONE_SHOT
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.activityPendingIntent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.app.SplashActivity
import java.util.HashMap
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Holds only the listed keys whose values are non-empty; a key that is absent reads back as
     * null and is passed to the Intent as a null extra.
     */
    private val dataMap = HashMap<String, String>()
    /**
     * Starts at a random value below 60000 and serves as both the PendingIntent request code and
     * the notification id; it is incremented after each notify, so later notifications do not
     * replace earlier ones.
     */
    private var notificationId = Random().nextInt(60000)

    override fun onMessageReceived(context: RemoteMessage) {
        dataMap.clear()

        // Only these keys are copied from the message data; any other key the server sends is
        // dropped.
        val keys = arrayOf(
            "lang", //多语言
            "type",
            //计划通知
            "planId",   //计划编号
            "title",    //标题
            "planDays", //天数
            "image",
            "notificationId",
            //文章信息
            "articleId",
            "articleType",
            "category",
            "categoryTitle",
            "mode",
            //视频信息
            "videoId",
            //infomation
            "messageId",
            "message",
            "messageType",
            "date",
            "content",
            "imagePath",
            "summary"
        )
        val data = context.data
        if (data.isNotEmpty()) {
            for (key in keys) {
                val dataStr = context.data[key]
                if (!TextUtils.isEmpty(dataStr)) {
                    dataMap[key] = dataStr!!
                }
            }
        }
        println("FCM onMessageReceived $dataMap")

        // A message without a notification payload only refreshes dataMap and shows nothing.
        if (context.notification != null) {
            createNotificationChannel()
            val pendingIntent = createPendingIntent()
            // A message with no type, or with a type createPendingIntent does not handle, gets no
            // notification at all.
            pendingIntent ?: return
            val sound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.ic_launcher_round
                    )
                )
                .setContentTitle(context.notification!!.title)// 设置通知栏标题
                .setContentText(context.notification!!.body)
                .setColor(0xFF00B33B.toInt())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
            // The message's sound value only acts as a switch: when it is non-empty, the device
            // default notification sound is used, whatever name the value holds.
            if (!TextUtils.isEmpty(context.notification!!.sound)) {
                builder.setSound(sound)
            }
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Post-increment means the notification gets the same id the PendingIntent was just
            // created with, e.g. 1234, and the next message uses 1235.
            notificationManager.notify(notificationId++, builder.build())
        }
    }

    /**
     * The new token string is not used here; only setTokenSync(false) is called on the FcmUtil
     * instance.
     */
    override fun onNewToken(token: String) {
        FcmUtil.getInstance().setTokenSync(false)
    }

    /**
     * Notification channels exist only from Android 8.0, so older versions skip this step; on
     * newer ones the channel is created once and reused by later calls.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java)
            if (notificationManager?.getNotificationChannel(CHANNEL_ID) == null) {
                val channel =
                    NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager?.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Returns null when dataMap has no type or the type is not one of the five handled here. For
     * example, type chat yields an Intent with only the type, lang and notificationId extras,
     * while latestArticle also carries the article fields.
     */
    private fun createPendingIntent(): PendingIntent? {
        val type = dataMap["type"] ?: return null
        // SplashActivity is opened when App holds no main activity reference; otherwise the Intent
        // goes straight to MainActivity.
        val intent = if (App.getInstance().getMainActivity() == null) {
            Intent(this, SplashActivity::class.java)
        } else {
            Intent(this, MainActivity::class.java)
        }
        intent.putExtra("type", type)
        intent.putExtra("lang", dataMap["lang"])
        intent.putExtra("notificationId", dataMap["notificationId"])
        // The activity is started from a service context through the notification, which needs the
        // new task flag.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return when (type) {
            "latestPlan" -> {
                intent.putExtra("planId", dataMap["planId"])
                intent.putExtra("title", dataMap["title"])
                intent.putExtra("planDays", dataMap["planDays"])
                intent.putExtra("image", dataMap["image"])
                intent.putExtra("lang", dataMap["lang"])
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                activityPendingIntent(this, notificationId, intent, FLAG_ONE_SHOT)
            }
            "chat" -> {
                activityPendingIntent(this, notificationId, intent, FLAG_ONE_SHOT)
            }
            "latestVideo" -> {
                intent.putExtra("articleId", dataMap["articleId"])
                intent.putExtra("category", dataMap["category"])
                intent.putExtra("categoryTitle", dataMap["categoryTitle"])
                intent.putExtra("mode", dataMap["mode"])
                intent.putExtra("videoId", dataMap["videoId"])
                activityPendingIntent(this, notificationId, intent, FLAG_ONE_SHOT)
            }
            "latestArticle" -> {
                println("FCM newPendingIntent latestArticle")
                intent.putExtra("articleId", dataMap["articleId"])
                intent.putExtra("articleType", dataMap["articleType"])
                intent.putExtra("category", dataMap["category"])
                intent.putExtra("categoryTitle", dataMap["categoryTitle"])
                intent.putExtra("mode", dataMap["mode"])
                intent.putExtra("image", dataMap["image"])
                intent.putExtra("imagePath", dataMap["imagePath"])
                intent.putExtra("summary", dataMap["summary"])
                activityPendingIntent(this, notificationId, intent, FLAG_ONE_SHOT)
            }
            "notification" -> {
                intent.putExtra("messageId", dataMap["messageId"])
                intent.putExtra("messageType", dataMap["messageType"])
                intent.putExtra("title", dataMap["title"])
                intent.putExtra("message", dataMap["message"])
                intent.putExtra("content", dataMap["content"])
                intent.putExtra("lang", dataMap["lang"])
                activityPendingIntent(this, notificationId, intent, FLAG_ONE_SHOT)
            }
            else -> null
        }
    }

    companion object {
        private const val CHANNEL_ID = "fcm_channel_id"
        private const val CHANNEL_NAME = "fcm"
    }
}
