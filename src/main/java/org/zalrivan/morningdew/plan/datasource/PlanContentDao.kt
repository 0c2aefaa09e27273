/*
 * Declares the plan content storage that PlanRepository forwards to. It covers lookups by plan id
 * or content id list, status, done and index updates stamped with a caller-supplied edit time, and
 * several delete and clear operations.
 */
package org.zalrivan.morningdew.plan.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.api.model.PlanContent

interface PlanContentDao {
    fun getPlanContentsOf(planId: String): List<PlanContent>

    fun getLivePlanContentsOf(planId: String): LiveData<List<PlanContent>>

    fun savePlanContentList(planList: List<PlanContent>)

    fun getPlanContentsByIdList(contentIds: List<String>): List<PlanContent>

    fun updateContentStatus(status: Int, ids: List<String>, editTime: Long)

    fun updateContentsStatusByIds(status: Int, ids: List<String>, editTime: Long)

    /**
     * PlanRepository.updatePlanStatus calls this with status 4 and the plan's id.
     */
    fun updatePlanContentIndex(status: Int, id: String, editTime: Long)

    fun deleteFinishedPlanContents()

    fun deleteAllPlanContents()

    fun updatePlanContent(planContent: PlanContent)

    fun deletePlanContentsByIds(deletedIds: List<String>)

    fun deletePlanContents(deletedIds: List<PlanContent>)

    fun deletePlanContentsByPlanIds(deletedIds: List<String>)

    /**
     * PlanRepository passes a plan id here and writes its index argument as done.
     */
    fun updatePlanContentDone(id: String, done: Int, editTime: Long)

    fun removePlanContentsOf(localId: String)

    fun deletePlanContentsOfPlan(id: String)

    fun getPlanContentCount(): Int

    fun clear()

    fun clearPlanContents()

    fun getAllPlanContents(): List<PlanContent>

}
