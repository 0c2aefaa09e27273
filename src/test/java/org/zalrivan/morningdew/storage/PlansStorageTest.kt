/*
 * Tests PlanRepository on an emptied Room database. They cover saving plans and their day
 * contents, status changes that move a plan between in-progress, finished and saved lists,
 * deletion marked through the sync flag, and one reminder per plan. LiveData lists and counts are
 * read with latest() after the writes, while the other reads are direct.
 */
package org.zalrivan.morningdew.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.zalrivan.morningdew.AndroidStart
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.Reminder
import org.zalrivan.morningdew.plan.datasource.PlanRepository

/** Reading plans, their contents and reminders as the plan screens keep them (MyPlanViewModel, PlanDetailFragment). */
@RunWith(RobolectricTestRunner::class)
class PlansStorageTest {
    private val plans get() = PlanRepository.instance

    @Before
    fun start() {
        AndroidStart.providers()
        offMain { AppDatabase.getDatabase(App.instance).clearAllTables() }
    }

    @Test
    fun startedPlanWithContentsIsInProgressUntilFinished() {
        val now = System.currentTimeMillis()
        // planStatus 2 is the in-progress state, the one getLiveInProgressPlans returns.
        val plan = Plan("plan001", title = "Quiet Waters", planDays = 2, startDate = now, planStatus = 2, sync = 1)
        plans.savePlan(plan, true)
        // Two contents, one for each of the plan's two days, with ids "plan001-d1-1" and
        // "plan001-d2-1".
        plans.savePlanContents((1..2).map { PlanContent(id = "plan001-d$it-1", planId = "plan001", dayNum = it) })
        assertEquals(listOf("plan001"), plans.getLiveInProgressPlans().latest()!!.map { it.id })
        assertEquals(2, plans.getPlanContents("plan001").size)
        assertTrue(plans.hasInProgressPlans())

        // The same Plan object is changed in place and then written with updatePlanStatus. Status
        // 3 with completedDays equal to planDays (2) marks it finished.
        plan.finishDate = now + 1
        plan.completedDays = 2
        plan.planStatus = 3
        plans.updatePlanStatus(plan)
        assertTrue(plans.getLiveInProgressPlans().latest()!!.isEmpty())
        assertEquals(1, plans.getLiveFinishedPlanCount().latest())
        assertEquals(listOf("plan001"), plans.getFinishedPlans(10, 0).map { it.id })
    }

    @Test
    fun planKeyIsIdAndFinishDateAndDeletedOnesAreHidden() {
        // the same plan read twice is two rows: a finished run and the one in progress
        plans.savePlan(Plan("plan002", planStatus = 3, finishDate = 1000, sync = 1), false)
        // This second save under the same id but a different finish date adds a row instead of
        // replacing the first.
        plans.savePlan(Plan("plan002", planStatus = 2, startDate = 2000, sync = 1), false)
        assertEquals(listOf("plan002"), plans.getFinishedPlans(10, 0).map { it.id })
        assertEquals(listOf("plan002"), plans.getLiveInProgressPlans().latest()!!.map { it.id })
        // sync 3 marks the finished run deleted until the server has it: it leaves the list at once
        plans.updateDeleted("plan002", 1000, 3)
        assertTrue(plans.getFinishedPlans(10, 0).isEmpty())
        assertEquals(1, plans.getLiveInProgressPlans().latest()!!.size)
        // saved for later (status 1) is counted apart
        plans.savePlan(Plan("plan003", planStatus = 1, saveDate = 5), true)
        assertEquals(1, plans.getLiveSavedPlanCount().latest())
    }

    @Test
    fun onePlanHasOneReminder() {
        plans.insertReminder(Reminder(0, "plan004", "7:30", 1))
        // A second reminder for the same plan replaces the first: one row remains, holding the
        // later time "8:15".
        plans.insertReminder(Reminder(0, "plan004", "8:15", 1))
        assertEquals(1, plans.allReminders.size)
        val reminder = plans.getReminder("plan004")!!
        assertEquals("8:15", reminder.time)
        // Setting on to 0 is what makes isOn read false after the update.
        reminder.on = 0
        plans.updateReminder(reminder)
        assertFalse(plans.getReminder("plan004")!!.isOn)

        plans.savePlan(Plan("plan004", planStatus = 2), true)
        // clearAll empties both the plans and the reminders, as the two checks after it show.
        plans.clearAll()
        assertFalse(plans.hasAnyData())
        assertTrue(plans.allReminders.isEmpty())
    }
}
