/*
 * Drives the reminder path under Robolectric: reminders are written through PlanRepository, a boot
 * broadcast is sent, and the AlarmManager shadow shows which alarms were scheduled. The scheduled
 * PendingIntent is then fired by hand to check that a notification is posted and that a new alarm
 * is set a day later. The database is emptied before the test, so only the reminders inserted here
 * can be armed.
 */
package org.zalrivan.morningdew.plan

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.zalrivan.morningdew.AndroidStart
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.Reminder
import org.zalrivan.morningdew.plan.datasource.PlanRepository

/** Reminders after a reboot (BootReceiver) and the alarm firing (PlanAlarmReceiver). */
@RunWith(RobolectricTestRunner::class)
class PlanReminderTest {

    private lateinit var app: App
    /**
     * A getter rather than a stored value, so it is resolved only after start() has set app;
     * reading the lateinit field before that would throw.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun start() {
        AndroidStart.providers()
        // a fresh install: no plans or reminders kept from an earlier test
        org.zalrivan.morningdew.storage.offMain { org.zalrivan.morningdew.storage.AppDatabase.getDatabase(org.zalrivan.morningdew.app.App.instance).clearAllTables() }
        app = App.getInstance()
    }

    @Test
    fun bootRearmsTheRemindersThatAreOnAndTheAlarmFiresDaily() {
        // The last argument is 1 here and 0 for plan002, and only plan001 is expected to be armed,
        // so that field decides whether a reminder is on.
        PlanRepository.instance.insertReminder(Reminder(0, "plan001", "7:30", 1))
        PlanRepository.instance.insertReminder(Reminder(0, "plan002", "8:15", 0))

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        val armed = alarms.scheduledAlarms
        // Alarms are told apart by the action of the intent each would send, which carries the
        // plan id.
        assertEquals(listOf("plan001"), armed.map { shadowOf(it.operation).savedIntent.action })

        // Taken before the alarm fires, so the bound below holds however long the firing takes.
        val before = System.currentTimeMillis()
        armed[0].operation!!.send()
        idle()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals(app.getString(R.string.time_to_read), shadowOf(notifications[0]).contentTitle)
        // re-armed for the same time tomorrow
        val next = alarms.scheduledAlarms.single()
        assertEquals("plan001", shadowOf(next.operation).savedIntent.action)
        // One day is 24 * 3600 * 1000 = 86,400,000 ms, so the new trigger must fall at least that
        // far after the moment taken before firing.
        assertTrue(next.triggerAtTime >= before + 24 * 3600 * 1000L)
    }
}
