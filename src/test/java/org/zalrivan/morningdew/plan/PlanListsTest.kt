/*
 * Covers the "my plans" cards of the Plan tab: the finished and saved plan lists they open,
 * removing a row by a simulated swipe, and syncing plans to and from the account on the server.
 * plan() builds a Plan from StandInData with status 1 (saved) or 3 (finished, with dates worked
 * back from its day count), and tests save such plans in PlanRepository before launch. openCard
 * goes from MainActivity to the card's screen and launches the activity the tap asked for;
 * swipeAndDelete and titles then act on that screen's list. The last test checks that changes
 * reach the account when the Plan tab is reopened, and come back after the local plans are
 * cleared.
 */
package org.zalrivan.morningdew.plan

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.zalrivan.morningdew.Program
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import java.util.Base64
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.user.dataSource.UserContext

/**
 * The finished and saved plans behind the cards of "my plans", each removed by a swipe, and
 * the plans kept with the account.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class PlanListsTest {

    /**
     * Kept so stop() can shut down the server a test started; null when no server was started.
     */
    private var standIns: standin.StandIns? = null
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L

    @After
    fun stop() {
        Program.closeAll()
        standIns?.stop()
    }

    /**
     * n is 1-based into StandInData.plans. Only status 3 gets completedDays and dates: a 7-day
     * plan finished 3 days ago would get completedDays 7, startDate now minus 10 days and
     * finishDate now minus 3 days. Any other status gets 0 for all three. Every plan built here
     * has sync 1.
     */
    private fun plan(n: Int, status: Int, finishedDaysAgo: Int = 0): Plan {
        val p = standin.StandInData.plans[n - 1]
        val now = System.currentTimeMillis()
        return Plan(p.id, title = p.title, planDays = p.days.size, planStatus = status, sync = 1,
            completedDays = if (status == 3) p.days.size else 0,
            startDate = if (status == 3) now - (finishedDaysAgo + p.days.size) * day else 0,
            finishDate = if (status == 3) now - finishedDaysAgo * day else 0)
    }

    /**
     * "My plans" of the launched program's Plan tab, its title tapped; a card tapped by finger (0 finished, 1 saved): under
     * the list on a phone, side by side above it on a tablet.
     */
    private fun openCard(card: Int): Pair<MainActivity, Activity> {
        val main = Program.launch()
        val tabs = Program.tab(main, R.id.item_plan, PlanFragment::class.java).requireView()
        Program.finger(tabs.findViewById<com.flyco.tablayout.SlidingTabLayout>(R.id.tab_layout_plan).getTitleView(0))
        // the pager scrolls to that page as the screen is drawn
        Program.pass(500)
        Program.draw(main)
        val mine = Program.fragment(main, MyPlanFragment::class.java)
        val cards = mine.requireView().findViewById<RecyclerView>(R.id.rv_my_plan)
        Program.until { Program.count(cards) >= 1 }
        // On a phone the card entries are the list's last row; on a tablet they are row 0.
        val entries = Program.row(cards, if (App.instance.isTablet()) 0 else Program.count(cards) - 1) as android.view.ViewGroup
        Program.finger(entries.getChildAt(card).findViewById(R.id.cl_type_entry))
        // The card starts its screen for a result, which Robolectric only records. The class name
        // is read from that intent, and the activity is started through Program.start with the
        // same intent.
        val started = shadowOf(main).nextStartedActivityForResult
        assertNotNull(started)
        return main to Program.start(Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java), started.intent)
    }

    /** Swipes the row to the side, as a finger does, and taps the delete button it shows. */
    private fun swipeAndDelete(list: RecyclerView, position: Int) {
        val row = Program.row(list, position)
        val swipe = row.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout)
        // Every event shares the down time t and the event time t + 10.
        val t = SystemClock.uptimeMillis()
        val y = swipe.height / 2f
        // The finger goes down at x = 900, moves left to 800, 500 and 100, then lifts at 100. That
        // is an 800-pixel swipe to the left at the row's vertical middle.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 800f,
                MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, action, x, y, 0))
        }
        // Time is allowed to pass so the menu finishes opening before isExpanded is checked.
        Program.pass(500)
        assertTrue("the row does not open", swipe.isExpanded())
        Program.tap(row.findViewById(R.id.item_delete))
    }

    /**
     * Reads item_title from every row, in list order.
     */
    private fun titles(list: RecyclerView) =
        (0 until Program.count(list)).map { Program.row(list, it).findViewById<TextView>(R.id.item_title).text.toString() }

    @Test
    fun aFinishedPlanIsSwipedAway() {
        standIns = standin.StandIns.start()
        Program.signIn()
        val older = plan(1, 3, finishedDaysAgo = 3)
        val newer = plan(3, 3, finishedDaysAgo = 1)
        PlanRepository.instance.savePlan(older, true)
        PlanRepository.instance.savePlan(newer, true)
        val (_, finished) = openCard(0)
        // The check rules out the saved-plans screen, so card 0 must open the finished list and
        // nothing else.
        assertTrue(finished is FinishedPlanListActivity && finished !is SavedPlanActivity)
        val list = finished.findViewById<RecyclerView>(R.id.rv_list)
        Program.until { Program.count(list) == 2 }
        // The plan finished 1 day ago is listed before the one finished 3 days ago, so the newest
        // finish comes first.
        assertEquals(listOf(newer.title, older.title), titles(list))

        // Deleting row 0 removes the newer plan both from the list and from the repository's
        // finished plans.
        swipeAndDelete(list, 0)
        Program.until { Program.count(list) == 1 }
        assertEquals(listOf(older.title), titles(list))
        assertEquals(listOf(older.id), PlanRepository.instance.getFinishedPlans(24, 0).map { it.id })
    }

    @Test
    fun aSavedPlanIsSwipedAway() {
        standIns = standin.StandIns.start()
        Program.signIn()
        PlanRepository.instance.savePlan(plan(2, 1), true)
        PlanRepository.instance.savePlan(plan(4, 1), true)
        val (_, saved) = openCard(1)
        assertTrue(saved is SavedPlanActivity)
        val list = saved.findViewById<RecyclerView>(R.id.rv_list)
        Program.until { Program.count(list) == 2 }
        val shown = titles(list)
        // This test does not fix the saved list's order, so titles are compared as a set, and the
        // row removed is whichever came first.
        assertEquals(setOf(plan(2, 1).title, plan(4, 1).title), shown.toSet())

        swipeAndDelete(list, 0)
        Program.until { Program.count(list) == 1 }
        assertEquals(listOf(shown[1]), titles(list))
        // The repository keeps only the plan whose title is still on screen.
        assertEquals(listOf(shown[1]), PlanRepository.instance.getSavedPlans(24, 0).map { it.title })
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    fun onATabletTheSavedPlansCardOpensThem() {
        standIns = standin.StandIns.start()
        Program.signIn()
        // On a tablet the test checks only that card 1 still opens the saved plans.
        assertTrue(openCard(1).second is SavedPlanActivity)
    }

    @Test
    fun plansGoToTheAccountAndComeBackOnAnotherPhone() {
        val server = standin.StandIns.start()
        standIns = server
        // an account signed in with Google
        val user = Program.signIn()
        // accountType is set on the signed-in user and saved through UserContext before launch, so
        // the program sees it from the start.
        user.accountType = 2
        UserContext.getInstance().saveUser(user)
        val main = Program.launch()
        Program.tab(main, R.id.item_plan, PlanFragment::class.java)
        // meanwhile a plan was started yesterday and its first day read (not sent yet)
        val p = standin.StandInData.plans[4]
        PlanRepository.instance.savePlan(Plan(p.id, title = p.title, planDays = p.days.size, planStatus = 2, sync = 1,
            completedDays = 1, startDate = System.currentTimeMillis() - day), true)
        // Every content of the plan is stored with sync 1: day 1 with status 2, day 2 with status
        // 1 and later days with 0.
        PlanRepository.instance.savePlanContents(p.days.flatten().map {
            PlanContent(it.id, p.id, it.orderNum, it.dayNum, it.videoId, it.title, it.type,
                status = when (it.dayNum) { 1 -> 2; 2 -> 1; else -> 0 }, sync = 1)
        })
        // coming back to the Plan tab sends what changed
        main.findViewById<View>(R.id.item_home).performClick()
        Program.idle()
        main.findViewById<View>(R.id.item_plan).performClick()
        // the stand-in sets userDailyPlan last, on its own thread
        Program.until { server.api.users["user-1"]?.userDailyPlan != null }
        val account = server.api.users["user-1"]!!
        // decode reads a field as Base64; a null field is read as an empty one.
        val decode = { s: String? -> String(Base64.getDecoder().decode(s ?: "")) }
        // Ids are matched together with their quotes, so an id that is a prefix of another cannot
        // pass the check.
        assertTrue(decode(account.userPlan), decode(account.userPlan).contains("\"${p.id}\""))
        assertTrue(decode(account.userDailyPlan).contains("\"${p.days[0][0].id}\""))

        // the same account on another phone, which holds only a plan saved for later
        PlanRepository.instance.clearAll()
        PlanRepository.instance.savePlan(plan(2, 1), true)
        main.findViewById<View>(R.id.item_home).performClick()
        Program.idle()
        main.findViewById<View>(R.id.item_plan).performClick()
        // The plan must come back from the account with planStatus 2, one completed day and all
        // its contents, with every day-1 content at status 2.
        Program.until { PlanRepository.instance.getPlan(p.id) != null }
        val back = PlanRepository.instance.getPlan(p.id)!!
        assertEquals(listOf(2, 1), listOf(back.planStatus, back.completedDays))
        Program.until { PlanRepository.instance.getPlanContents(p.id).size == p.days.flatten().size }
        assertEquals(p.days[0].map { 2 }, PlanRepository.instance.getPlanContents(p.id).filter { it.dayNum == 1 }.map { it.status })
        // and the saved plan went to the account too
        Program.until { decode(account.userPlan).contains("\"${plan(2, 1).id}\"") }
        // the account keeps the plan this phone did not send again
        assertTrue(decode(account.userPlan), decode(account.userPlan).contains("\"${p.id}\""))
    }
}
