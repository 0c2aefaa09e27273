/*
 * Declares reminder storage: a nullable lookup by plan id, the full list, insert, update and
 * clear.
 */
package org.zalrivan.morningdew.plan.datasource

import org.zalrivan.morningdew.entity.Reminder

interface ReminderDao {
    fun getReminder(planId: String): Reminder?

    fun insertReminder(reminder: Reminder)

    fun getAllReminders(): List<Reminder>

    fun updateReminder(reminder: Reminder)

    fun clear()
}
