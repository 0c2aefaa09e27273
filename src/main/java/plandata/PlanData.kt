package plandata

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.entity.Reminder
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.plan.sync.SyncUpLoadUserPlanDataUtil
import org.zalrivan.morningdew.util.ReminderAlarmManager
import org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog
import java.util.Calendar

/**
 * Plan helpers over PlanRepository. A plan row is keyed by id and finishDate, so a finished plan
 * is a second row beside the in-progress one (finishDate 0).
 */

/**
 * Writes the plan as it is; callers set modifyDate themselves where it should change.
 */
fun Plan.save() {
    PlanRepository.getInstance().savePlan(this, false)
}

fun Plan.updatePlan() {
    PlanRepository.getInstance().savePlan(this, false)
}

/**
 * Writes the plan with a fresh modifyDate, so it wins the next merge by date.
 */
fun Plan.savePlan() {
    PlanRepository.getInstance().savePlan(this, true)
}

/**
 * The version is stored on the row; updateModifyDate false keeps the plan's modifyDate.
 */
fun Plan.updateVersion(updateModifyDate: Boolean) {
    PlanRepository.getInstance().savePlan(this, updateModifyDate)
}

fun Plan.deleteLocal() {
    PlanRepository.getInstance().deletePlan(this)
}

/**
 * A plan never uploaded (sync 1) has no server copy, so it is only dropped locally.
 */
fun syncPlan(plan: Plan) {
    PlanRepository.getInstance().deletePlan(plan)
}

fun Plan.deletePlanContents() {
    PlanRepository.getInstance().deletePlanContentsOf(id)
}

/**
 * A finished plan keeps no daily reminder.
 */
fun Plan.removePlan() {
    resetPlanData()
}

fun Plan.removePlanData() {
    PlanRepository.getInstance().deletePlan(this)
}

/**
 * Drops the plan's reminder and its alarm.
 */
fun Plan.resetPlanData() {
    PlanRepository.getInstance().getReminder(id)?.let {
        ReminderAlarmManager.cancelReminder(it)
        it.on = 0
        PlanRepository.getInstance().updateReminder(it)
    }
}

/**
 * Turns the in-progress row (finishDate 0) into the finished one and marks its contents finished.
 */
fun saveFinishedPlan(plan: Plan) {
    PlanRepository.getInstance().updatePlanStatus(plan)
}

fun Plan.markFinished() {
    saveFinishedPlan(this)
}

/**
 * Sends the changed plan data to the account.
 */
fun Plan.notifyChanged() {
    SyncUpLoadUserPlanDataUtil.uploadPlanData(null)
}

fun isPlanFinished(plan: Plan): Boolean {
    return plan.completedDays >= plan.planDays
}

fun getDaysLeft(plan: Plan): Int {
    return plan.planDays - plan.completedDays
}

/**
 * Items of one day in reading order.
 */
fun List<PlanContent>.sortedContents(): MutableList<PlanContent> {
    return sortedBy { it.orderNum }.toMutableList()
}

fun Plan.share(context: Context) {
    ShareSheetDialog.ShareIntentBuilder(context)
        .putStringExtra(Intent.EXTRA_TEXT, "$title $dynamicLink")
        .show()
}

/**
 * Progress lives in the plan's content rows.
 */
fun Plan.clearPlanProgress() {
    PlanRepository.getInstance().deletePlanContentsOf(id)
}

fun Plan.clearPlanRecords() {
    resetPlanData()
}

fun Plan.deletePlan() {
    PlanRepository.getInstance().deletePlan(this)
}

/**
 * One reminder per plan: an existing one keeps its id and is updated.
 */
fun save(reminder: Reminder) {
    val repository = PlanRepository.getInstance()
    val old = repository.getReminder(reminder.planId)
    if (old == null) {
        repository.insertReminder(reminder)
    } else {
        reminder.id = old.id
        repository.updateReminder(reminder)
    }
}

/**
 * The reminder row stays and keeps its on value (callers set 0), so the switch reads off.
 */
fun remove(reminder: Reminder) {
    PlanRepository.getInstance().updateReminder(reminder)
}

object PlanDataHelper {

    /**
     * Whole days from today to the plan's start day; 0 or less once started.
     */
    fun getDaysToStart(plan: Plan): Long {
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val start = Calendar.getInstance().apply {
            timeInMillis = plan.startDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return Math.round((start.timeInMillis - today.timeInMillis) / (24 * 3600 * 1000.0))
    }

    fun share(plan: Plan, activity: Activity) {
        plan.share(activity)
    }
}
