/*
 * Reconciles locally started plans with the server. updatePlans collects the started plan IDs into
 * the shared planIds field and sends them once the update throttle has expired. On success,
 * mergeServerPlans reads that same field and compares each local plan with the response. Plans the
 * server no longer returns are flagged deleted, and the others copy image, days, title and link
 * wherever they differ.
 */
package org.zalrivan.morningdew.plan.sync

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import network.subscribeResult
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanListModel
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import ui.util.isNetworkConnected

class UpdateSavedPlanUtil {
    /**
     * Persisted through preferences under planImageKey, with an empty default; it is overwritten
     * only when the response carries a non-empty URL.
     */
    var mPlanImageUrl by PreferencesDelegateFactory.create(ImageCacheKeys.planImageKey, "")
    private var planIds: List<String>? = null

    private fun mergeServerPlans(response: PlanListModel) {
        if (!TextUtils.isEmpty(response.imageUrl)) {
            mPlanImageUrl = response.imageUrl
        }
        // associateBy keeps the last server plan when IDs repeat.
        val serverPlanMap = response.list.associateBy { it.id }

        val planRepo = PlanRepository.getInstance()
        val localPlans = planRepo.getPlansByIds(planIds!!)
        val needUpdatePlans = mutableListOf<Plan>()
        val needUpdateStatusPlanForServer = mutableListOf<String>()
        localPlans.forEach { localPlan ->
            val serverPlan = serverPlanMap[localPlan.id]
            // A plan absent from the response gets isDelete 1, is saved, and has its ID collected
            // for the status updates below.
            if (serverPlan == null) {
                localPlan.isDelete = 1
                needUpdateStatusPlanForServer.add(localPlan.id)
                needUpdatePlans.add(localPlan)
            } else {
                var needUpdate = false
                if (localPlan.image != serverPlan.image) {
                    needUpdate = true
                    localPlan.image = serverPlan.image
                }
                if (localPlan.planDays != serverPlan.planDays) {
                    needUpdate = true
                    localPlan.planDays = serverPlan.planDays
                }
                if (localPlan.title != serverPlan.title) {
                    needUpdate = true
                    localPlan.title = serverPlan.title
                }
                if (localPlan.dynamicLink != serverPlan.dynamicLink) {
                    needUpdate = true
                    localPlan.dynamicLink = serverPlan.dynamicLink
                }
                if (needUpdate) {
                    needUpdatePlans.add(localPlan)
                }
            }
        }
        // Removed plans are also in needUpdatePlans, so this block runs whenever any plan changed
        // or was removed, applying status 1 to the removed IDs.
        if (needUpdatePlans.isNotEmpty()) {
            planRepo.updatePlans(needUpdatePlans)
            planRepo.updatePlansStatus(needUpdateStatusPlanForServer, 1)
        }
        // Content status 3 is applied only to the IDs missing from the server response.
        if (needUpdateStatusPlanForServer.isNotEmpty()) {
            planRepo.updatePlanContentStatus(3, needUpdateStatusPlanForServer)
        }
    }

    fun updatePlans(lifecycleOwner: LifecycleOwner?) {
        // Does nothing while offline.
        if (!isNetworkConnected(App.getInstance())) return
        // Falls back to the current activity when it is a LifecycleOwner; with neither, no request
        // is sent.
        val owner: LifecycleOwner = lifecycleOwner ?: (App.getInstance().currentActivity as? LifecycleOwner) ?: return
        planIds = PlanRepository.getInstance().getAllStartedPlanIds()
        if (!planIds.isNullOrEmpty() && SyncThrottle.isUpdateSyncExpired()) {
            AppClient
                .apiService
                .updateUserPlan(planIds.toString())
                .autoDisposeWithDialog(owner)
                .subscribeResult(
                    { response ->
                        SyncThrottle.markUpdateSynced()
                        mergeServerPlans(response)
                    },
                    { },
                )
        }
    }
}
