package reminder

import org.zalrivan.morningdew.entity.Reminder

/**
 * Reads the hour and minute of a reminder time stored as "hour:minute" (e.g. "8:5").
 */
object ReminderTimes {

    fun hourOf(reminder: Reminder): Int = reminder.time.split(":")[0].trim().toInt()

    fun minuteOf(reminder: Reminder): Int = reminder.time.split(":")[1].trim().toInt()
}
