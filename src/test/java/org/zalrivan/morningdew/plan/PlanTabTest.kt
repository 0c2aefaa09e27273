/*
 * Opens MainActivity under Robolectric, switches to the Plan tab and checks what it shows. Each
 * test starts StandIns and empties the database first. A test that needs plans of its own saves a
 * signed-in user in UserContext and a plan through PlanRepository before the activity is built.
 * The file also defines the top-level helpers idle() and texts(), and PlanReminderTest in the same
 * package uses idle().
 */
package org.zalrivan.morningdew.plan

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.zalrivan.morningdew.AndroidStart
import org.zalrivan.morningdew.Program
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.user.dataSource.UserContext

/** The Plan tab as the bottom bar opens it (recommended plans, my plans). */
@RunWith(RobolectricTestRunner::class)
class PlanTabTest {

    @Before
    fun start() {
        standin.StandIns.start()
        AndroidStart.providers()
        // a fresh install: no plans or reminders kept from an earlier test
        org.zalrivan.morningdew.storage.offMain { org.zalrivan.morningdew.storage.AppDatabase.getDatabase(org.zalrivan.morningdew.app.App.instance).clearAllTables() }
    }

    @Test
    fun recommendedPlansComeFromTheServer() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val main = controller.setup().get()
        idle()
        main.findViewById<View>(R.id.item_plan).performClick()
        // Checked inside Program.until rather than asserted once, because the list is filled after
        // the click returns.
        Program.until { texts(main.window.decorView).any { it == standin.StandInData.plans[0].title } }
        // The activity is taken through pause, stop and destroy so that it does not outlive the
        // test.
        controller.pause().stop().destroy()
    }

    @Test
    fun myPlansShowsThePlanInProgress() {
        // userStatus 1 is the value used for a signed-in user here and in CollectTest, and it is
        // saved before the activity is built so that the tab opens with this user.
        UserContext.getInstance().saveUser(User(userId = "user-1", clientId = "client-1", userStatus = 1))
        val title = standin.StandInData.plans[4].title
        // The plan is stored before MainActivity starts, and planStatus 2 with a start date of now
        // is the case the test name calls in progress.
        PlanRepository.instance.savePlan(Plan("plan005", title = title, planDays = 5, startDate = System.currentTimeMillis(), planStatus = 2, sync = 1), true)
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val main = controller.setup().get()
        idle()
        main.findViewById<View>(R.id.item_plan).performClick()
        Program.until { texts(main.window.decorView).any { it == title } }
        controller.pause().stop().destroy()
    }

    @Test
    fun aPlanNotSentYetIsKeptWhenThePlanTabOpens() {
        UserContext.getInstance().saveUser(User(userId = "user-1", clientId = "client-1", userStatus = 1))
        // sync = 1 is the state the test name calls not sent yet; the repository is read after the
        // tab has loaded to show that opening it did not drop this plan.
        PlanRepository.instance.savePlan(Plan("plan005", title = "Psalms", planDays = 5, startDate = System.currentTimeMillis(), planStatus = 2, sync = 1), true)
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val main = controller.setup().get()
        idle()
        Program.tab(main, R.id.item_plan)
        // Waits until MyPlanFragment has built its view, so the tab has opened before the stored
        // plans are read.
        Program.until { Program.fragment(main, MyPlanFragment::class.java)?.view != null }
        assertEquals(listOf("plan005"), PlanRepository.instance.getUnfinishedPlans().map { it.id })
        controller.pause().stop().destroy()
    }
}

/**
 * Runs the tasks queued on Robolectric's main looper, which does not run posted work until it is
 * asked to.
 */
fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Walks the view tree depth first and returns the text of each TextView that is shown, so hidden
 * views can't match. A Button counts too, since it extends TextView. Any other kind of leaf gives
 * nothing.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
