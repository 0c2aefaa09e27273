/*
 * Re-registers all reminder alarms through ReminderAlarmManager once the device finishes booting,
 * because Android clears alarms on reboot; other broadcast actions are ignored.
 */
package org.zalrivan.morningdew.plan.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.zalrivan.morningdew.util.ReminderAlarmManager

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!!.action != null && intent.action == Intent.ACTION_BOOT_COMPLETED) {
            ReminderAlarmManager.rescheduleAll()
        }
    }

    companion object
}
