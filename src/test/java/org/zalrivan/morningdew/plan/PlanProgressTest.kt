/*
 * Exercises a plan in progress from the Plan tab's "my plans": opening its started detail, tapping
 * a day's content, and checking the status the repository then holds for each content and for the
 * plan. inProgress starts the server, signs in and writes the plan and its content statuses
 * straight into PlanRepository. openFromMyPlans and tapContent then drive MainActivity into
 * PlanDetailActivity and on to the activity a content opens. Other tests use the started detail's
 * toolbar menu, both for sharing through a registered plain-text app and for the plan settings:
 * daily reminder, catching up and quitting. As inProgress writes them, content status 2 means
 * done, 1 open on the current day and 0 not yet reached.
 */
package org.zalrivan.morningdew.plan

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.widget.CompoundButton
import com.afollestad.materialdialogs.DialogAction
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import java.util.Calendar
import org.robolectric.shadows.ShadowAlarmManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.zalrivan.morningdew.Program
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.ext.formatHtmlContent
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.view.LoadingLayout
import org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog

/**
 * A plan in progress as the Plan tab's "my plans" opens it: reading a day's article or watching
 * its video marks it done, the last one finishes the plan; the plan is shared.
 */
@RunWith(RobolectricTestRunner::class)
class PlanProgressTest {

    /**
     * Set by inProgress; stop() shuts the server down when it is set.
     */
    private var standIns: standin.StandIns? = null
    private val day = 24 * 3600 * 1000L

    @After
    fun stop() {
        Program.closeAll()
        standIns?.stop()
    }

    /** A signed-in user who started the plan [daysDone] days ago and read everything up to [read] contents. */
    private fun inProgress(id: String, daysDone: Int, read: Int = 0, startedDaysAgo: Int = daysDone): standin.StandInPlan {
        standIns = standin.StandIns.start()
        Program.signIn()
        val plan = standin.StandInData.plans.first { it.id == id }
        val repository = PlanRepository.instance
        repository.savePlan(Plan(id, title = plan.title, planDays = plan.days.size, completedDays = daysDone,
            startDate = System.currentTimeMillis() - startedDaysAgo * day, planStatus = 2, sync = 1), true)
        if (daysDone > 0 || read > 0) {
            val contents = plan.days.flatten()
            repository.savePlanContents(contents.mapIndexed { i, c ->
                val done = c.dayNum <= daysDone || (c.dayNum == daysDone + 1 && c.orderNum <= read)
                PlanContent(c.id, id, c.orderNum, c.dayNum, c.videoId, c.title, c.type,
                    status = if (done) 2 else if (c.dayNum == daysDone + 1) 1 else 0, sync = 1)
            })
        }
        return plan
    }

    /** The launched program's Plan tab, the plan in progress tapped: its started detail with the days listed. */
    private fun openFromMyPlans(): PlanDetailActivity {
        val main = Program.launch()
        Program.tab(main, R.id.item_plan, PlanFragment::class.java)
        val mine = Program.fragment(main, MyPlanFragment::class.java)
        val cards = mine.requireView().findViewById<RecyclerView>(R.id.rv_my_plan)
        // Waits until more than one card is shown, then taps the first.
        Program.until { Program.count(cards) > 1 }
        Program.tap(Program.row(cards, 0))
        val detail = Program.next(main, PlanDetailActivity::class.java)
        val started = Program.fragment(detail, PlanDetailStartedFragment::class.java)
        val days = started.requireView().findViewById<RecyclerView>(R.id.rv_plan_list)
        Program.until { Program.count(days) > 0 }
        return detail
    }

    /** Taps a content of a day in the started detail; the screen the program opens for it (for a result). */
    private fun tapContent(detail: PlanDetailActivity, dayIndex: Int, position: Int): Pair<Intent, Activity> {
        val started = Program.fragment(detail, PlanDetailStartedFragment::class.java)
        val days = started.requireView().findViewById<RecyclerView>(R.id.rv_plan_list)
        val contents = Program.row(days, dayIndex).findViewById<RecyclerView>(R.id.item_recycler_view)
        // dayIndex picks the day row (0 is day 1) and position the content within it; the tap goes
        // to that content's item_controller view.
        Program.tap(Program.row(contents, position).findViewById(R.id.item_controller))
        // The content's screen is started for a result, which Robolectric only records. The test
        // launches it from the recorded intent and also returns that intent, so a result can later
        // be fed back to the detail.
        val started4Result = shadowOf(detail).nextStartedActivityForResult
        assertNotNull("the content opened nothing", started4Result)
        val intent = started4Result.intent
        return intent to Program.start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /**
     * Status of one stored content; first throws if the id is not stored for the plan.
     */
    private fun status(planId: String, contentId: String) =
        PlanRepository.instance.getPlanContents(planId).first { it.id == contentId }.status

    @Test
    fun readingADaysArticleMarksItDone() {
        val plan = inProgress("plan005", 0)
        val detail = openFromMyPlans()
        val first = plan.days[0][0]
        val (_, reader) = tapContent(detail, 0, 0)
        assertTrue(reader is PlanDetailArticleActivity)
        val page = reader.findViewById<WebView>(R.id.wv_content)
        Program.until { shadowOf(page).lastLoadDataWithBaseURL != null }
        // The loaded page must contain characters 3 to 29 of the first content's text.
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains(first.content.substring(3, 30)))
        // an embedded frame that gives no size of its own is kept as it is
        assertTrue(reader.formatHtmlContent("<p><iframe src=\"v\"></iframe></p>", isPlanDetail = true).contains("<iframe src=\"v\"></iframe>"))
        // Opening the article alone marks it done (2), while the day's other content stays open
        // (1).
        assertEquals(2, status("plan005", first.id))
        assertEquals(1, status("plan005", plan.days[0][1].id))
        // one of the day's two readings is done: the plan is not one day further
        assertEquals(0, PlanRepository.instance.getPlan("plan005")!!.completedDays)
    }

    @Test
    fun aDaysArticleTheServerDoesNotAnswerShowsTheErrorStateAndRetryLoadsIt() {
        inProgress("plan005", 0)
        val detail = openFromMyPlans()
        // Stopping the server after the detail has loaded makes only the article's own request
        // fail.
        standIns!!.stop()
        val (_, reader) = tapContent(detail, 0, 0)
        val loading = reader.findViewById<LoadingLayout>(R.id.load_layout)
        Program.until { loading.isErrorVisible }

        // A new server is started and kept in standIns so stop() shuts it down. Retry goes through
        // the error view's error_click.
        standIns = standin.StandIns.start()
        loading.findViewById<View>(R.id.error_click).performClick()
        val page = reader.findViewById<WebView>(R.id.wv_content)
        Program.until { shadowOf(page).lastLoadDataWithBaseURL != null }
    }

    @Test
    fun theDaysLastReadingOpensTheNextDay() {
        val plan = inProgress("plan005", 0, read = 1)
        val detail = openFromMyPlans()
        tapContent(detail, 0, 1)
        // With read = 1, day 1's first content was already done. Reading the second completes day
        // 1, opens both day-2 contents at status 1, leaves day 3 at 0 and raises completedDays to
        // 1.
        assertEquals(listOf(2, 2), plan.days[0].map { status("plan005", it.id) })
        assertEquals(listOf(1, 1), plan.days[1].map { status("plan005", it.id) })
        assertEquals(listOf(0, 0), plan.days[2].map { status("plan005", it.id) })
        assertEquals(1, PlanRepository.instance.getPlan("plan005")!!.completedDays)
    }

    @Test
    fun watchingADaysVideoMarksItDone() {
        val plan = inProgress("plan006", 0)
        val detail = openFromMyPlans()
        val video = plan.days[0][1]
        // The test relies on the second content of plan006's first day being a video.
        assertEquals("video", video.type)
        val (_, player) = tapContent(detail, 0, 1)
        assertTrue(player is YoutubePlayerNoRecActivity)
        val title = player.findViewById<TextView>(R.id.tv_title)
        val expected = standin.StandInData.videos.first { it.id == video.videoId }.title
        // The player's title must equal the title that StandInData gives for the content's
        // videoId.
        Program.until { title.text.toString() == expected }
        assertEquals(2, status("plan006", video.id))
    }

    @Test
    fun theLastReadingFinishesThePlan() {
        // Three days done and day 4's first reading read, so tapping the second content of day row
        // 3 reads the plan's last content.
        val plan = inProgress("plan005", 3, read = 1)
        // with its daily reminder on
        PlanRepository.instance.insertReminder(org.zalrivan.morningdew.entity.Reminder(0, "plan005", "7:30", 1))
        val detail = openFromMyPlans()
        val (request, reader) = tapContent(detail, 3, 1)
        Program.until { shadowOf(reader.findViewById<WebView>(R.id.wv_content)).lastLoadDataWithBaseURL != null }
        // Backing out finishes the reader with its result. Robolectric does not pass that result
        // on, so receiveResult hands the request intent, result code and result data to the
        // detail.
        reader.onBackPressed()
        Program.idle()
        assertTrue(reader.isFinishing)
        shadowOf(detail).receiveResult(request, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        Program.idle()

        // The finish dialog must show tick_view_finish and the plan's title; confirming with
        // tv_ensure closes it and finishes the detail.
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.tick_view_finish))
        val texts = Program.texts(dialog.window!!.decorView)
        assertTrue(texts.toString(), texts.any { it.contains(plan.title) })
        Program.tap(dialog.findViewById(R.id.tv_ensure))
        assertTrue(!dialog.isShowing)
        assertTrue(detail.isFinishing)
        // The plan is then the only finished plan, with planStatus 3.
        val finished = PlanRepository.instance.getFinishedPlans(24, 0)
        assertEquals(listOf("plan005"), finished.map { it.id })
        assertEquals(3, finished[0].planStatus)
        // a finished plan reminds no more
        assertEquals(0, PlanRepository.instance.getReminder("plan005")!!.on)
        // nothing of it is left in progress
        assertTrue(PlanRepository.instance.getUnfinishedPlans().none { it.id == "plan005" && it.planStatus == 2 })
    }

    @Test
    fun aPlanIsSharedWithItsLink() {
        val plan = inProgress("plan005", 0)
        val detail = openFromMyPlans()
        val chat = ComponentName("com.example.chat", "com.example.chat.ShareActivity")
        Program.installed(chat, IntentFilter(Intent.ACTION_SEND).apply {
            addDataType("text/plain"); addCategory(Intent.CATEGORY_DEFAULT)
        })
        val started = Program.fragment(detail, PlanDetailStartedFragment::class.java)
        val toolbar = started.requireView().findViewById<Toolbar>(R.id.tb_started_toolbar)
        Thread.sleep(1100)
        // The share item is run directly on the toolbar's menu, not through a tap on the toolbar.
        toolbar.menu.performIdentifierAction(R.id.action_share_plan, 0)
        Program.idle()
        val sheet: Dialog? = ShadowDialog.getLatestDialog()
        assertTrue(sheet is ShareSheetDialog)
        val apps = sheet!!.findViewById<RecyclerView>(R.id.master_recycler_view)
        Program.layoutDialog(sheet)
        apps.getChildAt(0).performClick()
        Program.idle()
        val sent = shadowOf(detail).nextStartedActivity
        assertEquals(chat, sent.component)
        // The sent text is the plan's title, a space, then the plan link ending in planId=plan005.
        assertEquals("${plan.title} https://links.app-one.example/plan?planId=plan005", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** The started detail's menu, "plan settings". */
    private fun openSettings(detail: PlanDetailActivity): PlanSettingFragment {
        val started = Program.fragment(detail, PlanDetailStartedFragment::class.java)
        Thread.sleep(1100)
        started.requireView().findViewById<Toolbar>(R.id.tb_started_toolbar).menu.performIdentifierAction(R.id.action_setting_plan, 0)
        Program.idle()
        val settings = Program.fragment(detail, PlanSettingFragment::class.java)
        assertNotNull(settings)
        return settings
    }


    @Test
    fun theDailyReminderIsSetAtAChosenTimeAndSwitchedOff() {
        inProgress("plan005", 0)
        val detail = openFromMyPlans()
        // Exact alarms and the notification permission are granted first, so turning the reminder
        // on can schedule an alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(detail.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val alarms = shadowOf(detail.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val settings = openSettings(detail)
        val view = settings.requireView()
        val switch = view.findViewById<CompoundButton>(R.id.sc_reminder_switch)
        assertTrue(!switch.isChecked)

        view.findViewById<View>(R.id.fl_reminder_switch).performClick()
        Program.idle()
        assertTrue(switch.isChecked)
        assertEquals(1, PlanRepository.instance.getReminder("plan005")!!.on)
        // Exactly one alarm is scheduled, and the intent behind it carries the plan id as its
        // action.
        assertEquals(listOf("plan005"), alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.action })

        view.findViewById<View>(R.id.tv_time).performClick()
        Program.idle()
        val picker = settings.parentFragmentManager.findFragmentByTag("TimePickerDialog") as TimePickerDialog
        // The time is set directly on the picker's radial layout, then confirmed with its OK
        // button.
        picker.requireDialog().findViewById<RadialPickerLayout>(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker).setTime(Timepoint(7, 30))
        picker.requireDialog().findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        Program.idle()
        assertEquals("7:30", PlanRepository.instance.getReminder("plan005")!!.time)
        // single() also proves that changing the time replaced the alarm instead of adding a
        // second one.
        val alarm = alarms.scheduledAlarms.single()
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(listOf(7, 30), listOf(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
        // The label shows the time zero-padded, as "07:30", while the stored value is "7:30".
        assertTrue(view.findViewById<TextView>(R.id.tv_time).text.toString(), view.findViewById<TextView>(R.id.tv_time).text.contains("07:30"))

        view.findViewById<View>(R.id.fl_reminder_switch).performClick()
        Program.idle()
        assertTrue(!switch.isChecked)
        assertEquals(0, PlanRepository.instance.getReminder("plan005")!!.on)
        // Switching off sets on to 0 and leaves no alarm scheduled.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun aPlanBehindIsRestartedAtItsProgressThenQuit() {
        // started five days ago, two days read
        inProgress("plan005", 2, startedDaysAgo = 5)
        val detail = openFromMyPlans()
        var settings = openSettings(detail)
        settings.requireView().findViewById<View>(R.id.tv_catch_up).performClick()
        Program.idle()
        // Catching up is confirmed with the positive button. The plan keeps its 2 completed days
        // and its start date moves from 5 days ago to 2 days ago.
        Program.press(DialogAction.POSITIVE)
        val restarted = PlanRepository.instance.getPlan("plan005")!!
        assertEquals(2, restarted.completedDays)
        // Both times are compared in minutes with a tolerance of 1.0, which absorbs the time
        // between the restart and this line.
        assertEquals((System.currentTimeMillis() - 2 * day) / 60_000.0, restarted.startDate / 60_000.0, 1.0)

        settings = openSettings(detail)
        settings.requireView().findViewById<View>(R.id.tv_stop_plan).performClick()
        Program.idle()
        // Quitting is confirmed with the dialog's negative button.
        Program.press(DialogAction.NEGATIVE)
        Program.idle()
        // no longer in progress: its days are gone, the plan is kept only as deleted for the account's copy
        assertTrue(!PlanRepository.instance.hasInProgressPlans())
        assertTrue(PlanRepository.instance.getPlanContents("plan005").isEmpty())
        // The elvis default makes the check pass both when the plan row is gone and when it
        // remains with sync 3.
        assertEquals(3, PlanRepository.instance.getPlan("plan005")?.sync ?: 3)
    }
}
