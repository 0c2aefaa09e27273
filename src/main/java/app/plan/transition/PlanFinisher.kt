/*
 * Marks the current day's plan content as done. When it was the last open content, the plan's day
 * count goes up, and then either the finished plan is archived with an OK result set on the host
 * activity, or the updated plan is saved. All state comes from ArgumentDelegate properties on the
 * host activity, each read by its name with a fallback default. Each change is made on a copy
 * before it is handed to the repository or the plan helpers.
 */
package app.plan.transition

import android.app.Activity
import com.github.alrabex.jetpack.arguments.ArgumentDelegate
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import plandata.isPlanFinished
import plandata.removePlan
import plandata.saveFinishedPlan
import plandata.updatePlan

class PlanFinisher(private var hostActivity: Activity) {
    private var currentPlan: Plan by ArgumentDelegate(Plan::class.java, null, hostActivity, "currentPlan", Plan())
    @Suppress("UNCHECKED_CAST")
    private var planContents: ArrayList<PlanContent> by ArgumentDelegate(
        ArrayList::class.java as Class<ArrayList<PlanContent>>, null, hostActivity, "planContents", ArrayList<PlanContent>()
    )
    var currentPlanContent: PlanContent by ArgumentDelegate(PlanContent::class.java, null, hostActivity, "currentPlanContent", PlanContent())
    var nextDayNum: Int by ArgumentDelegate(Int::class.javaObjectType, null, hostActivity, "nextDayNum", -1)

    init {
        // Throws a bare Exception at construction if any of the three delegated reads yields null.
        if (listOfNotNull(currentPlan, planContents, currentPlanContent).size < 3) {
            throw Exception()
        }
    }

    fun completePlan() {
        // Only content with status 1 is processed; with any other status the call does nothing.
        if (currentPlanContent.status == 1) {
            val currentContent: PlanContent = currentPlanContent.copy()
            currentContent.status = 2
            // Sync 1 is kept and any other sync value becomes 2; the plan below follows the same
            // rule.
            if (currentContent.sync != 1) currentContent.sync = 2
            PlanRepository.getInstance().updatePlanContent(currentContent)
            currentPlan.copy().updatePlan()
            // Empty means every other content already has status 2. For example, with contents A,
            // B and C, B current, and A and C at status 2, finishing B completes the day.
            if (planContents.filter {
                    it.id != currentPlanContent.id &&
                        it.status != 2
                }.isEmpty()) {
                val plan = currentPlan.copy()
                plan.completedDays++
                if (nextDayNum != -1) {
                    currentPlan.id.apply {
                        PlanRepository.getInstance().updatePlanContentProgress(this, nextDayNum)
                    }
                }
                if (isPlanFinished(plan)) {
                    plan.finishDate = System.currentTimeMillis()
                    plan.planStatus = 3
                    plan.sync = 4
                    plan.version = 0
                    saveFinishedPlan(plan)
                    plan.removePlan()
                    hostActivity.setResult(Activity.RESULT_OK)
                } else {
                    if (plan.sync != 1) plan.sync = 2
                    plan.updatePlan()
                }
            }
        }
    }
}
