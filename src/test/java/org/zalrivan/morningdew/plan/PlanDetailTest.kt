/*
 * Opens a plan's detail the way PlanDetailActivity.startSinglePlan does: the intent it starts from
 * MainActivity is captured and used to build the detail activity by hand. Each test waits until
 * the first day's reading text appears, then checks one of three things: the days shown, saving
 * the plan for later (planStatus 1), or starting it (planStatus 2, with its contents stored).
 * Activities built here are kept in opened so they can be torn down in reverse order after each
 * test.
 */
package org.zalrivan.morningdew.plan

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.zalrivan.morningdew.AndroidStart
import org.zalrivan.morningdew.Program
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.user.dataSource.UserContext

/** A plan's detail as PlanDetailActivity.startSinglePlan opens it, saved for later, started. */
@RunWith(RobolectricTestRunner::class)
class PlanDetailTest {

    @Before
    fun start() {
        // The server and providers start before any activity, and the database is emptied off the
        // main thread.
        standin.StandIns.start()
        AndroidStart.providers()
        // a fresh install: no plans or reminders kept from an earlier test
        org.zalrivan.morningdew.storage.offMain { org.zalrivan.morningdew.storage.AppDatabase.getDatabase(org.zalrivan.morningdew.app.App.instance).clearAllTables() }
    }

    /**
     * Every controller launched in the current test, in launch order.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> launch(controller: ActivityController<T>): T {
        opened += controller
        // setup() takes the activity through its start-up lifecycle before it is returned.
        return controller.setup().get()
    }

    // the activities close as the user leaves them (observers of the app-wide LiveData go with them)
    @After
    fun close() {
        // The list is reversed so the detail, opened last, is destroyed before the MainActivity
        // that started it.
        opened.reversed().forEach { it.pause().stop().destroy() }
        idle()
    }

    private fun openDetail(id: String): Activity {
        val main = launch(Robolectric.buildActivity(MainActivity::class.java))
        idle()
        // Only the id and the title are passed, the title looked up in StandInData by id; first
        // throws if the id is not there.
        val plan = Plan(id, title = standin.StandInData.plans.first { it.id == id }.title)
        PlanDetailActivity.startSinglePlan(main, plan, null)
        // Under Robolectric the started activity is only recorded, so its intent is read back and
        // launched here.
        val intent = shadowOf(main).nextStartedActivity
        val detail = launch(Robolectric.buildActivity(PlanDetailActivity::class.java, intent))
        Program.until { texts(detail.window.decorView).contains("Read: Day 1 reading 1") }
        return detail
    }

    @Test
    fun detailListsThePlanDays() {
        val detail = openDetail("plan001")
        val texts = texts(detail.window.decorView)
        println(texts)
        assertTrue(texts.toString(), texts.contains("Read: Day 1 reading 1"))
        assertTrue(texts.toString(), texts.contains(standin.StandInData.plans[0].title))
    }

    @Test
    fun saveForLaterStoresThePlan() {
        // A signed-in user with these ids is stored before the detail opens.
        UserContext.getInstance().saveUser(User(userId = "user-1", clientId = "client-1", userStatus = 1))
        val detail = openDetail("plan002")
        detail.findViewById<View>(R.id.rl_save_first).performClick()
        // planStatus 1 marks a plan saved for later.
        Program.until { PlanRepository.instance.getPlan("plan002")?.planStatus == 1 }
    }

    @Test
    fun startPlanOpensItsFirstDay() {
        UserContext.getInstance().saveUser(User(userId = "user-1", clientId = "client-1", userStatus = 1))
        val detail = openDetail("plan003")
        detail.findViewById<View>(R.id.tv_start_plan).performClick()
        Program.until { PlanRepository.instance.getPlan("plan003")?.planStatus == 2 && PlanRepository.instance.getPlanContents("plan003").isNotEmpty() }
        val contents = PlanRepository.instance.getPlanContents("plan003")
        // After starting, both day-1 contents have status 1 and every later content has status 0,
        // so only the first day is open.
        assertEquals(listOf(1, 1), contents.filter { it.dayNum == 1 }.map { it.status })
        assertTrue(contents.filter { it.dayNum > 1 }.all { it.status == 0 })
        println(texts(detail.window.decorView))
    }
}
