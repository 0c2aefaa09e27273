/*
 * Single shared access point to the plan, plan content and reminder tables of AppDatabase; most
 * methods forward one call to one DAO. Where a DAO takes an edit time, or a Plan or PlanContent
 * carries a modifyDate, the repository fills it with System.currentTimeMillis() just before
 * writing. The database and DAOs are opened lazily on first use, so App.getInstance() must already
 * return the application by then. Locale-filtered queries use the DAO's default saved locale code.
 */
package org.zalrivan.morningdew.plan.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.Reminder
import org.zalrivan.morningdew.storage.AppDatabase

class PlanRepository {

    companion object {
        /**
         * Renaming the JVM getter to instance keeps it from clashing with the explicit
         * getInstance() function, which would otherwise compile to the same JVM signature.
         */
        @get:JvmName("instance")
        val instance by lazy { PlanRepository() }
        fun getInstance() = instance
    }

    /**
     * kotlin.lazy defaults to synchronized initialization, so concurrent first calls open the
     * database once, and creating the repository touches no storage.
     */
    private val database = lazy { AppDatabase.getDatabase(App.getInstance()) }
    /**
     * The plan DAO is read from the database's planRecordDao property and the plan content DAO
     * from its planDao property.
     */
    private val planDao = lazy { database.value.planRecordDao }
    private val planContentDao = lazy { database.value.planDao }
    private val planTaskDao = lazy { database.value.planTaskDao }

    private fun getPlanContentDao() = planContentDao.value

    private fun getPlanDao() = planDao.value

    private fun getPlanTaskDao() = planTaskDao.value

    fun insertPlans(plans: List<Plan>) {
        getPlanDao().insertPlans(plans)
    }

    fun getPlanContents(id: String): List<PlanContent> = getPlanContentDao().getPlanContentsOf(id)

    fun savePlanContents(planContents: List<PlanContent>) {
        getPlanContentDao().savePlanContentList(planContents)
    }

    fun getFinishedPlans(limit: Int, offset: Int) = getPlanDao().getFinishedPlan(limit, offset)

    fun getReminder(planId: String) = getPlanTaskDao().getReminder(planId)

    /**
     * A getter rather than a stored value, so each read runs a fresh query.
     */
    val allReminders get() = getPlanTaskDao().getAllReminders()

    fun updatePlanContentProgress(planId: String, index: Int) {
        // planId is passed as the DAO's id and index as its done value.
        getPlanContentDao().updatePlanContentDone(planId, index, System.currentTimeMillis())
    }

    /**
     * Writes the finish fields first, then calls updatePlanContentIndex with status 4 for the same
     * id. The two calls read the clock separately, so their edit times can differ slightly.
     */
    fun updatePlanStatus(plan: Plan) {
        getPlanDao().updatePlanFinished(plan.finishDate, plan.completedDays, plan.planStatus, plan.sync,
                plan.id, System.currentTimeMillis())
        getPlanContentDao().updatePlanContentIndex(4, plan.id, System.currentTimeMillis())
    }

    fun getSavedPlans(limit: Int, offset: Int) = getPlanDao().getSavedPlan(limit, offset)

    fun deleteAllPlans() = getPlanDao().deleteAllPlans()

    fun getAllPlans() = getPlanDao().getAllPlans()

    fun getAllPlanContents() = getPlanContentDao().getAllPlanContents()

    fun getAllStartedPlanIds() = getPlanDao().getAllStartedPlanIds()

    fun getStartedPlanIds() = getPlanDao().getStartedPlanIds()

    fun getPlansByIds(ids: List<String>) = getPlanDao().getPlansByIds(ids)

    fun getPlanContentsByIds(contentIds: List<String>) = getPlanContentDao().getPlanContentsByIdList(contentIds)

    fun deletePlanContentsByIds(planIds: List<String>) = getPlanContentDao().deletePlanContentsByIds(planIds)

    fun deletePlanContentsByPlanIds(planIds: List<String>) = getPlanContentDao().deletePlanContentsByPlanIds(planIds)

    /**
     * Matches rows by plan id. updateContentsSync below matches by content id.
     */
    fun updatePlanContentStatus(status: Int, planIds: List<String>) {
        getPlanContentDao().updateContentStatus(status, planIds, System.currentTimeMillis())
    }

    fun updateContentsSync(contentIds: List<String>, status: Int) {
        getPlanContentDao().updateContentsStatusByIds(status, contentIds, System.currentTimeMillis())
    }

    fun updateDeleted(planId: String, startDate: Long, status: Int) {
        getPlanDao().updatePlanStartDate(planId, startDate, status)
    }

    fun updatePlanContent(planContent: PlanContent) {
        // The passed object is changed in place, so the caller also sees the new modifyDate.
        planContent.modifyDate = System.currentTimeMillis()
        getPlanContentDao().updatePlanContent(planContent)
    }

    /**
     * isFinished chooses between the finished-only query and the general one.
     */
    fun findPlanByStartDate(planId: String, startDate: Long, isFinished: Boolean): Plan? {
        return if (isFinished) {
            getPlanDao().getFinishedPlanByStartDate(planId, startDate)
        } else {
            getPlanDao().getPlanByStartDate(planId, startDate)
        }
    }

    fun getLivePlan(planId: String): LiveData<Plan> {
        return getPlanDao().getLivePlan(planId)
    }

    fun getPlanById(planId: String): Plan? {
        return getPlanDao().getPlanById(planId)
    }

    fun getLivePlanContents(id: String): LiveData<List<PlanContent>> {
        return getPlanContentDao().getLivePlanContentsOf(id)
    }

    fun getPlan(id: String): Plan? {
        return getPlanDao().getPlan(id)
    }

    fun getLiveSavedPlanCount(): LiveData<Int> {
        return getPlanDao().getLiveSavedPlanCount()
    }

    fun getLiveFinishedPlanCount(): LiveData<Int> {
        return getPlanDao().getLiveFinishedPlanCount()
    }

    fun getLiveInProgressPlans(): LiveData<List<Plan>> {
        return getPlanDao().getLiveAllPlanInProgress()
    }

    fun hasInProgressPlans(): Boolean {
        // True for a count of 1 or more in the saved locale; a count of 0 gives false.
        return getPlanDao().getCountOfPlanInProgress() > 0
    }

    /**
     * Clears plans, then contents, then reminders, as three separate calls.
     */
    fun clearAll() {
        getPlanDao().clear()
        getPlanContentDao().clear()
        getPlanTaskDao().clear()
    }

    fun deletePlanContents() {
        getPlanContentDao().deleteAllPlanContents()
    }

    /**
     * Removes started plans before the rest via clearPlans, and likewise finished contents before
     * clearPlanContents; reminders are left untouched.
     */
    fun clearPlanData() {
        getPlanDao().deleteStartedPlans()
        getPlanDao().clearPlans()
        getPlanContentDao().deleteFinishedPlanContents()
        getPlanContentDao().clearPlanContents()
    }

    fun deletePlan(plan: Plan) {
        getPlanDao().deletePlan(plan)
    }

    fun deletePlanContentsOf(planId: String) {
        getPlanContentDao().deletePlanContentsOfPlan(planId)
    }

    fun updatePlanProgress(planId: String, selectIdx: Int) {
        getPlanDao().updatePlanProgress(planId, selectIdx)
    }

    fun updatePlansStatus(planIds: List<String>, status: Int) {
        getPlanDao().updatePlansStatus(planIds, status)
    }

    fun savePlan(plan: Plan, updateModifyDate: Boolean) {
        // When updateModifyDate is false, the plan is stored with the modifyDate it already
        // carries.
        if(updateModifyDate){
            plan.modifyDate = System.currentTimeMillis()
        }
        getPlanDao().insertPlan(plan)
    }

    fun updatePlans(needSaveToDBPlans: List<Plan>) {
        getPlanDao().savePlans(needSaveToDBPlans)
    }

    fun getUnfinishedPlans(): List<Plan> {
        return getPlanDao().getUnfinishedPlans()
    }

    fun updateDynamicLink(planId: String, dynamicLink: String) {
        getPlanDao().updateDynamicLink(planId, dynamicLink)
    }

    fun insertReminder(reminder: Reminder) {
        getPlanTaskDao().insertReminder(reminder)
    }

    fun updateReminder(reminder: Reminder) {
        getPlanTaskDao().updateReminder(reminder)
    }

    fun hasAnyData(): Boolean {
        // Short-circuits: with 3 plans the content count is never queried, and with 0 plans the
        // result is true only if some content row remains.
        return getPlanDao().getPlanCount() > 0 || getPlanContentDao().getPlanContentCount() > 0
    }

    fun deletePlanContentList(needDeletedPlanContents: List<PlanContent>) {
        getPlanContentDao().deletePlanContents(needDeletedPlanContents)
    }

    fun removePlanContents(planId: String) {
        getPlanContentDao().removePlanContentsOf(planId)
    }

    fun replaceUnfinishedPlans(needReplaceIntoUnfinishedPlan: List<Plan>) {
        getPlanDao().replaceUnfinishedPlans(needReplaceIntoUnfinishedPlan)
    }
}
