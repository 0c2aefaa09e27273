package org.zalrivan.morningdew.plan.receiver

import android.R
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.PowerManager
import android.view.View
import androidx.core.app.NotificationCompat
import com.blankj.utilcode.util.activityPendingIntent
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.ext.daysToMillis
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.ReminderAlarmManager

/**
 * Shows the daily plan reminder and re-arms the alarm. onReceive sets planId and alarmId before
 * showReminder reads them.
 */
class PlanAlarmReceiver : BroadcastReceiver() {
    lateinit var planId: String
    private var alarmId = -1

    @SuppressLint("NewApi")
    private fun ensureChannel(context: Context) {
        // Channels exist only from Android O. The lookup avoids recreating the channel on every
        // alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(NotificationManager::class.java)
            val channel = nm?.getNotificationChannel("reminder_channel_id")
            if (channel == null) {
                nm?.createNotificationChannel(
                    NotificationChannel(
                        "reminder_channel_id",
                        "reminder",
                        NotificationManager.IMPORTANCE_DEFAULT,
                    ),
                )
            }
        }
    }

    @SuppressLint("NewApi", "CheckResult")
    private fun showReminder(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("type", "planReminder")
        intent.putExtra("planId", planId)
        intent.putExtra("lang", LocaleUtil.getSavedLocaleCode())
        // The channel must exist before a notification is posted to it.
        ensureChannel(context)
        val pendingIntent: PendingIntent? = activityPendingIntent(
            context,
            alarmId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val noti = NotificationCompat.Builder(context, "reminder_channel_id")
            .setSmallIcon(org.zalrivan.morningdew.R.drawable.ic_notification)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, org.zalrivan.morningdew.R.drawable.ic_launcher))
            .setColor(0xff00b33b.toInt())
            .setContentTitle(
                LanguageUtil.applyLanguage(
                    context,
                )
                    .getString(org.zalrivan.morningdew.R.string.time_to_read)
            )
            .setContentText(
                LanguageUtil.applyLanguage(
                    context,
                )
                    .getString(org.zalrivan.morningdew.R.string.keep_up_with_your_study)
            )
            .setAutoCancel(true)
            .setDefaults(-0x1)
            .setContentIntent(pendingIntent)
            .build()

        // Hide the system's small right-side icon in the collapsed layout
        val viewId = context.resources.getIdentifier("right_icon", "id", R::class.java.getPackage()!!.name)
        // getIdentifier returns 0 when the framework has no such id. In that case the layout is
        // left as built.
        if (viewId != 0) {
            noti.contentView?.setViewVisibility(viewId, View.INVISIBLE)
        }
        // Posting with alarmId replaces the earlier reminder for the same alarm instead of
        // stacking a new one.
        nm.notify(alarmId, noti)

        // Briefly turn the screen on when it is off
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!pm.isScreenOn) {
            val wl = pm.newWakeLock(
                (
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        or PowerManager.ACQUIRE_CAUSES_WAKEUP
                ),
                "daily devotion : bright",
            )
            // The lock is released right away. The 5000 ms timeout only caps it if release is
            // never reached.
            wl.acquire(5000)
            wl.release()
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context or intent, nothing is shown and nothing is re-armed.
        if (context == null || intent == null) {
            planId = ""
            alarmId = -1
        } else {
            // The same intent is re-armed for one day from now, before the notification is built,
            // so the next reminder is scheduled even if showing fails.
            ReminderAlarmManager.setAlarmAt(
                context,
                System.currentTimeMillis() + 1.daysToMillis(),
                intent,
            )
            // The plan id travels as the intent action. A missing action gives an empty id.
            planId = intent.action ?: ""
            alarmId = intent.getIntExtra("alarmId", -1)
            showReminder(context)
        }
    }
}
