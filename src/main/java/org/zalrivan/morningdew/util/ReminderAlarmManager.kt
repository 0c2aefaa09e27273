/*
 * Sets and clears exact wake-up alarms for plan reminders, each delivered as a broadcast to
 * PlanAlarmReceiver. An alarm is keyed by an intent whose action is the reminder's planId and
 * whose alarmId extra is the reminder id. cancelAlarm rebuilds that same intent so its
 * PendingIntent lookup finds the one setAlarmAt created. cancelAll clears every stored reminder,
 * while rescheduleAll re-arms only those that are switched on.
 */
package org.zalrivan.morningdew.util

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.blankj.utilcode.util.broadcastPendingIntent
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.Reminder
import org.zalrivan.morningdew.ext.daysToMillis
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.plan.receiver.PlanAlarmReceiver
import reminder.ReminderTimes
import java.util.Calendar

object ReminderAlarmManager {

    fun scheduleReminder(planReminder: Reminder) {
        scheduleAlarm(
            planReminder.id,
            planReminder.planId,
            ReminderTimes.hourOf(planReminder),
            ReminderTimes.minuteOf(planReminder)
        )
    }

    /**
     * 给定一个时间戳，如果已经是未来，则返回此时间戳。如果已经是过去，则返回明天这个时候
     */
    private fun adjustToFuture(selectedTime: Long): Long {
        // A time equal to now also counts as past: at 09:00, a reminder for 08:30 today moves to
        // 08:30 tomorrow.
        return if (System.currentTimeMillis() >= selectedTime) {
            selectedTime + 1.daysToMillis()
        } else {
            selectedTime
        }
    }

    private fun scheduleAlarm(alarmId: Int, action: String, hourOfDay: Int, minute: Int) {
        // Falls back to the application when no activity is current, so a context exists even with
        // nothing on screen.
        val ctx = App.getInstance().currentActivity ?: App.getInstance()
        // Builds today's date with the reminder's hour and minute, with seconds set to 0.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.YEAR, get(Calendar.YEAR))
            set(Calendar.MONTH, get(Calendar.MONTH))
            set(Calendar.DAY_OF_MONTH, get(Calendar.DAY_OF_MONTH))
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }
        val intent = Intent()
        intent.setClass(ctx, PlanAlarmReceiver::class.java)
        intent.putExtra("alarmId", alarmId)
        intent.action = action
        setAlarmAt(ctx, adjustToFuture(calendar.timeInMillis), intent)
    }

    fun cancelReminder(planReminder: Reminder) {
        cancelAlarm(planReminder.id, planReminder.planId)
    }

    private fun cancelAlarm(alarmId: Int, action: String) {
        val ctx = App.getInstance().currentActivity ?: App.getInstance()
        val intent = Intent()
        intent.setClass(ctx, PlanAlarmReceiver::class.java)
        intent.putExtra("alarmId", alarmId)
        intent.action = action
        val alarmMgr = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager? ?: return
        // FLAG_NO_CREATE only looks up an existing PendingIntent. A null result means nothing is
        // scheduled, so there is nothing to cancel.
        val pi = broadcastPendingIntent(ctx, intent.getIntExtra("alarmId", 0), intent, PendingIntent.FLAG_NO_CREATE)
        if (pi != null) {
            alarmMgr.cancel(pi)
        }
    }

    @SuppressLint("NewApi")
    fun setAlarmAt(context: Context, triggerAtMillis: Long, intent: Intent) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before creating a new
        // one.
        val pi = broadcastPendingIntent(
            context,
            intent.getIntExtra("alarmId", 0),
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        // setExact is used from KitKat on, where a plain set may be deferred by the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
        }
    }

    fun cancelAll() {
        PlanRepository.getInstance().allReminders.forEach {
            cancelReminder(it)
        }
    }

    fun rescheduleAll() {
        PlanRepository.getInstance().allReminders.filter { it.isOn }.forEach {
            // Cancelling first clears the old alarm before the trigger time is recomputed.
            cancelReminder(it)
            scheduleReminder(it)
        }
    }
}
