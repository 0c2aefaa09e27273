/*
 * Declares the plan storage used by PlanRepository: single and batch lookups, live queries, paged
 * finished and saved lists, and status, progress, finish and delete updates. Queries that take
 * lang or local default to LocaleUtil.getSavedLocaleCode(), and PlanRepository relies on that
 * default for each of them.
 */
package org.zalrivan.morningdew.plan.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.util.LocaleUtil

interface PlanDao {
    fun getPlanById(planId: String): Plan?

    fun getPlansByIds(ids: List<String>): List<Plan>

    /**
     * A default argument is evaluated at every call, so each call reads the saved locale as it
     * stands at that moment.
     */
    fun getLiveAllPlanInProgress(lang: String = LocaleUtil.getSavedLocaleCode()): LiveData<List<Plan>>

    fun getLivePlan(planId: String): LiveData<Plan>

    fun getUnfinishedPlans(): List<Plan>

    fun getAllPlans(): List<Plan>

    fun getCountOfPlanInProgress(lang: String = LocaleUtil.getSavedLocaleCode()): Int

    fun savePlans(newPlans: List<Plan>)

    fun replaceUnfinishedPlans(plans: List<Plan>)

    /**
     * limit and offset page the results; for example, limit 20 with offset 40 asks for the third
     * page of 20.
     */
    fun getFinishedPlan(limit: Int, offset: Int, lang: String = LocaleUtil.getSavedLocaleCode()): List<Plan>

    fun getFinishedPlanByStartDate(planId: String, startDate: Long): Plan?

    fun getPlanByStartDate(planId: String, startDate: Long): Plan?

    fun getPlan(id: String): Plan?

    fun getSavedPlan(limit: Int, offset: Int, lang: String = LocaleUtil.getSavedLocaleCode()): List<Plan>

    fun getAllStartedPlanIds(local: String = LocaleUtil.getSavedLocaleCode()): List<String>

    fun getStartedPlanIds(): List<String>

    fun getLiveFinishedPlanCount(lang: String = LocaleUtil.getSavedLocaleCode()): LiveData<Int>

    fun getLiveSavedPlanCount(lang: String = LocaleUtil.getSavedLocaleCode()): LiveData<Int>

    fun insertPlans(plans: List<Plan>)

    fun insertPlan(plan: Plan)

    fun updatePlanStartDate(id: String, startDate: Long, status: Int)

    fun updatePlansStatus(planIds: List<String>, status: Int)

    fun deleteAllPlans()

    fun updatePlanProgress(id: String, selectIdx: Int)

    fun deleteStartedPlans()

    fun clearPlans()

    /**
     * PlanRepository.updatePlanStatus fills these from one Plan and the current time.
     */
    fun updatePlanFinished(finishDate: Long, completedDays: Int, status: Int, sync: Int, planId: String, editTime: Long)

    fun clear()

    fun updateDynamicLink(planId: String, dynamicLink: String)

    fun deletePlan(plan: Plan)

    fun getPlanCount(): Int

}
