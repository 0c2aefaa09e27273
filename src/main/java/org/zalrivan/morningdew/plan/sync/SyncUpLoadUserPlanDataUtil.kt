/*
 * Keeps the local plan store and the server's copy of the user's plans in step, first downloading
 * and merging, then optionally uploading. startPlanSync and syncPlanDataNow enter through
 * syncPlanData, which checks sync permission, network, throttle, a lifecycle owner and the user
 * before fetching. The fetched model is decoded on the disk IO executor and merged by
 * processSyncData, which compares modifyDate, planStatus and the sync marker. onProcessSyncDone
 * then runs on the main thread, reports syncCallback and may call uploadPlanData to post every
 * local plan and daily content. The two callbacks, the isNeedUpload and isForceUpload flags and
 * the stored "user_plan_version" preference are shared by all of these steps.
 */
package org.zalrivan.morningdew.plan.sync

import androidx.lifecycle.LifecycleOwner
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import ui.util.isNetworkConnected
import okhttp3.FormBody
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.AppExecutors
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.entity.PlanSyncModel
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.decode
import org.zalrivan.morningdew.ext.encode
import org.zalrivan.morningdew.ext.toQueryValue as encodeId
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.ChunkIterator
import org.zalrivan.morningdew.util.GsonHolder
import org.zalrivan.morningdew.util.ReminderAlarmManager
import plandata.removePlanData
import plandata.resetPlanData
import network.subscribeResult as subscribeBy
import network.subscribeResult

/**
 * Singleton holding the sync flags and callbacks, so a caller must set them before starting a sync
 * and they stay set between runs.
 */
object SyncUpLoadUserPlanDataUtil {

    /**
     * Receives true when the download step ends without needing a retry (including skipped cases),
     * false when it could not run or the request failed.
     */
    var syncCallback: ((Boolean) -> Unit)? = null
    /**
     * Receives the outcome of the upload step; several early exits report true without sending
     * anything.
     */
    var uploadCallback: ((Boolean) -> Unit)? = null
    /**
     * Set by startPlanSync when an upload is requested; it makes resetPendingSync wipe all local
     * plan data instead of calling clearPlanData.
     */
    var isNeedUpload = false
    /**
     * Allows one more upload attempt after an upload error, and only while isNeedUpload is also
     * set.
     */
    var isForceUpload = false

    /**
     * Sends the complete local plan state to the server. With checkOnPower set, success and error
     * never reach uploadCallback. Instead onComplete clears the local data.
     */
    fun uploadPlanData(owner: LifecycleOwner?, checkOnPower: Boolean = false) {
        val app = App.getInstance()
        if (!app.isNetworkConnected) {
            uploadCallback?.invoke(false)
            return
        }
        // Without an explicit owner, the current activity is used so the request can be bound to a
        // lifecycle. If there is none, the upload fails at once.
        val lifecycleOwner = owner
                ?: (app.currentActivity as? LifecycleOwner)
                ?: run {
                    uploadCallback?.invoke(false)
                    return
                }
        with(PlanRepository.getInstance()) {
            if (hasAnyData()) {
                val unfinishedPlans = getUnfinishedPlans()
                // The same rule is applied to each of the three lists: a row whose sync is 3 goes
                // up with isDelete 1, any other row with 0.
                unfinishedPlans
                        .takeIf { it.isNotEmpty() }
                        ?.forEach { plan ->
                            plan.isDelete = if (plan.sync == 3) 1 else 0
                        }

                val allPlans = getAllPlans()
                allPlans
                        .takeIf { it.isNotEmpty() }
                        ?.forEach { plan ->
                            plan.isDelete = if (plan.sync == 3) 1 else 0
                        }

                val allPlanContents = getAllPlanContents()
                allPlanContents
                        .takeIf { it.isNotEmpty() }
                        ?.forEach { plan ->
                            plan.isDelete = if (plan.sync == 3) 1 else 0
                        }
                // An invalid user still counts as success, so callers are not left waiting. The
                // rows were marked above, but no request is sent.
                if (!UserContext.getInstance().isUserValid) {
                    uploadCallback?.invoke(true)
                    return
                }

                // The delegate reads and writes the stored plan version, which onNext below may
                // advance.
                var userPlanVersion by PreferencesDelegateFactory.create("user_plan_version", 0)
                // Each list is serialized by a Gson instance that has SyncFieldExclusionStrategy,
                // then passed through encode. Each list goes into its own form field.
                val body = FormBody.Builder()
                        .add("userPlan", GsonBuilder().addSerializationExclusionStrategy(SyncFieldExclusionStrategy()).create().toJson(unfinishedPlans).toString().encode())
                        .add("userFinishPlan", GsonBuilder().addSerializationExclusionStrategy(SyncFieldExclusionStrategy()).create().toJson(allPlans).toString().encode())
                        .add("userDailyPlan", GsonBuilder().addSerializationExclusionStrategy(SyncFieldExclusionStrategy()).create().toJson(allPlanContents).toString().encode())
                        .build()
                AppClient
                        .apiService
                        .setUserPlan(body)
                        .autoDisposeWithDialog(lifecycleOwner)
                        .subscribeBy(
                                onNext = {
                                    if (!checkOnPower) {
                                        // The stored version only moves forward by exactly one
                                        // step. With a stored 4 and a returned 5 it becomes 5, but
                                        // with a stored 2 and a returned 5 it stays 2 until the
                                        // next download stores the server version.
                                        if (it.version - userPlanVersion == 1) {
                                            userPlanVersion = it.version
                                        }
                                        // The pending local state is cleared only after the server
                                        // has accepted the upload.
                                        resetPendingSync()
                                        uploadCallback?.invoke(true)
                                    }
                                },
                                onError = {
                                    if (!checkOnPower) {
                                        // The retry runs without checkOnPower. isForceUpload is
                                        // cleared once the retry is launched, so a failure
                                        // reported after that goes to uploadCallback instead of
                                        // retrying again.
                                        if (isNeedUpload && isForceUpload) {
                                            uploadPlanData(lifecycleOwner)
                                            isForceUpload = false
                                        } else {
                                            uploadCallback?.invoke(false)
                                        }
                                    }
                                },
                                onComplete = {
                                    if (checkOnPower) {
                                        // Setting isNeedUpload first makes resetPendingSync take
                                        // its clearLocalPlanData branch. This cancels the alarms,
                                        // clears the repository, zeroes the stored version and
                                        // leaves the flag false.
                                        isNeedUpload = true
                                        resetPendingSync()
                                    }
                                }
                        )

            } else {
                // With no local data there is nothing to send, so the upload counts as successful.
                uploadCallback?.invoke(true)
            }
        }
    }

    /**
     * Merges the decoded server model into the repository. It runs on the disk IO executor and is
     * always followed by onProcessSyncDone on the main thread, even after an exception.
     */
    private fun processSyncData(model: PlanSyncModel, needUpload: Boolean, owner: LifecycleOwner?, checkOnPower: Boolean) {
        try {
            with(PlanRepository.getInstance()) {
                // Ids of plans whose daily contents must not be taken from the server. Entries are
                // added by the deletion pass and by the started-plan checks below.
                val excludeStartedPlanList = mutableListOf<String>()
                model.userDailyPlan
                        ?.filter { it.isDelete == 1 }
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let {
                            deletePlanContentList(it)
                        }

                // Finished plans the server marks as deleted go to insertPlans with their isDelete
                // of 1 kept as it is.
                model.userFinishPlan
                        ?.filter { it.isDelete == 1 }
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let {
                            insertPlans(it)
                        }

                // Server-deleted unfinished plans. A newer local copy is kept and its daily
                // contents are excluded. An older local copy is deleted with its contents
                // (insertPlans runs the delete). Equal dates change nothing.
                model.userPlan
                        ?.filter { it.isDelete == 1 }
                        ?.associateBy { it.id }
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let { qMap ->
                            getPlansByIds(qMap.keys.toList())?.takeIf { it.isNotEmpty() }
                                    ?.also { list ->
                                        val deletePlanList = mutableListOf<Plan>()
                                        val modifiedPlanList = mutableListOf<Plan>()
                                        val excludeDailyIdList = mutableListOf<String>()
                                        // Only a local copy whose sync is below 2 is raised to 2
                                        // and rewritten. A copy already at 2 or higher is kept but
                                        // not rewritten.
                                        list.forEach { plan ->
                                            if (plan.modifyDate > qMap[plan.id]!!.modifyDate) {
                                                if (plan.sync < 2) {
                                                    plan.sync = 2
                                                    modifiedPlanList.add(plan)
                                                }
                                                excludeDailyIdList.add(plan.id)
                                            } else if (plan.modifyDate < qMap[plan.id]!!.modifyDate) {
                                                deletePlanList.add(plan)
                                            }
                                        }
                                        // Contents are deleted by plan id before the plans
                                        // themselves are passed to insertPlans.
                                        deletePlanContentsByIds(deletePlanList.map { it.id })
                                        insertPlans(deletePlanList)
                                        updatePlans(modifiedPlanList)
                                        excludeStartedPlanList.addAll(excludeDailyIdList)

                                    }
                        }

                val addPlanList = mutableListOf<Plan>()
                // Queues the server plan. When a local copy exists, the local isDelete and version
                // are copied onto it first, so these two fields survive the replacement.
                val addFunc: (Plan, Plan?) -> Unit = { i, op ->
                    op?.let { p ->
                        i.isDelete = p.isDelete
                        i.version = p.version
                    }
                    addPlanList.add(i)
                }
                var processStart = false
                model.userPlan
                        ?.filter { it.isDelete == 0 }
                        ?.associateBy { it.id }
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let { qMap ->
                            qMap.forEach { (key, value) ->
                                val updatePlan = findPlanByStartDate(key, value.startDate, true)
                                // A plan matched by id and start date with the true flag is left
                                // untouched, and its server daily contents are skipped later.
                                updatePlan?.let {
                                    excludeStartedPlanList.add(key)
                                    return@forEach
                                }

                                // The local copy wins when it has a higher planStatus or, at equal
                                // status, a later modifyDate. It is then raised to sync 2 if it
                                // was below 2. A later server modifyDate or higher server status
                                // replaces it. Example: local status 2 against server status 1
                                // keeps the local plan. Local sync 3 is handled apart, and equal
                                // status and dates queue nothing.
                                val localPlan = getPlan(key)
                                localPlan?.also { plan ->
                                    if (plan.sync == 3) {
                                        if (plan.modifyDate > value.modifyDate) {
                                            if (value.planStatus == 2) {
                                                excludeStartedPlanList.add(key)
                                            }
                                        } else {
                                            // Local sync 3 loses only when it is not newer than
                                            // the server copy.
                                            addFunc(value, plan)
                                        }
                                    } else if (plan.planStatus > value.planStatus) {
                                        if (plan.sync < 2) {
                                            plan.sync = 2
                                            addPlanList.add(plan)
                                        }
                                    } else if (plan.planStatus == value.planStatus) {
                                        if (plan.modifyDate > value.modifyDate) {
                                            if (plan.sync < 2) {
                                                plan.sync = 2
                                                addPlanList.add(plan)
                                            }
                                        } else if (plan.modifyDate < value.modifyDate) {
                                            addFunc(value, plan)
                                        }
                                    } else {
                                        addFunc(value, plan)
                                    }

                                } ?: addFunc(value, null)
                            }
                            // The flag is set whenever the filtered map was non-empty, so
                            // replaceUnfinishedPlans runs even if every plan was skipped and the
                            // list is empty.
                            processStart = true
                        }
                if (processStart) {
                    replaceUnfinishedPlans(addPlanList)
                }
                addPlanList.clear()
                // Marks a plan as finished before it is queued. A plan with planDays 21 gets
                // completedDays 21 and planStatus 3.
                fun preProcessPlan(plan: Plan) {
                    plan.completedDays = plan.planDays
                    plan.planStatus = 3
                    addPlanList.add(plan)
                }
                processStart = false
                // Keying by id plus finishDate keeps several finishes of one plan apart. Two
                // entries with the same id and finishDate collapse to the last one.
                model.userFinishPlan
                        ?.filter { it.isDelete == 0 }
                        ?.associateBy { it.id + it.finishDate }
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let { fMap ->
                            fMap.forEach { (_, value) ->
                                val finishPlan = findPlanByStartDate(value.id, value.startDate, false)
                                // A match with the false flag has its plan data reset and removed
                                // and its contents deleted, and the server's finished copy takes
                                // its place.
                                finishPlan?.also {
                                    it.resetPlanData()
                                    it.removePlanData()
                                    removePlanContents(it.id)
                                    preProcessPlan(value)
                                }
                                        ?: findPlanByStartDate(value.id, value.startDate, true)?.also {
                                            // For a match with the true flag, the newer side wins.
                                            // If the local copy is newer, only its sync marker is
                                            // raised. On equal dates nothing is queued.
                                            if (it.modifyDate > value.modifyDate) {
                                                if (it.sync < 2) {
                                                    it.sync = 2
                                                    addPlanList.add(it)
                                                }
                                            } else if (it.modifyDate < value.modifyDate) {
                                                it.removePlanData()
                                                preProcessPlan(value)
                                            }
                                        }
                                        ?: preProcessPlan(value)
                            }
                            processStart = true
                        }
                if (processStart) {
                    replaceUnfinishedPlans(addPlanList)
                }
                // Only live contents are merged, and only for plans not excluded above.
                model.userDailyPlan
                        ?.filter { it.isDelete == 0 && !excludeStartedPlanList.contains(it.planId) }
                        ?.associateBy { it.id }
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let { qMap ->
                            val modifiedPlanContentList = mutableListOf<PlanContent>()
                            val localPlanContents = mutableListOf<PlanContent>()
                            val qIds = qMap.map { it.key }.toList()
                            // Load the local contents in chunks of ids
                            ChunkIterator.forEachChunk(qIds.size) { start, end ->
                                localPlanContents.addAll(getPlanContentsByIds(qIds.subList(start, end)))
                            }
                            // Maps each content id to its position in localPlanContents, so that
                            // each server entry needs only one lookup.
                            val localMap = mutableMapOf<String, Int>()
                            localPlanContents.forEachIndexed { index, planContent ->
                                localMap[planContent.id] = index
                            }
                            // This is queried only after both replaceUnfinishedPlans calls have
                            // run.
                            val existPlanIds = getStartedPlanIds()
                            qMap.forEach { (key, value) ->
                                localMap[key]?.also { idx ->
                                    val planContent = localPlanContents[idx]
                                    // Same newest-wins rule as for plans. A newer local content is
                                    // raised to sync 2 if below 2, an older one is replaced by the
                                    // server copy, and equal dates change nothing.
                                    if (planContent.modifyDate > value.modifyDate) {
                                        if (planContent.sync < 2) {
                                            planContent.sync = 2
                                            modifiedPlanContentList.add(planContent)
                                        }
                                    } else if (planContent.modifyDate < value.modifyDate) {
                                        modifiedPlanContentList.add(value)
                                    }
                                }
                                        ?: run {
                                            // Server contents with no local row are saved only
                                            // when their planId is in existPlanIds.
                                            if (existPlanIds.contains(value.planId)) {
                                                modifiedPlanContentList.add(value)
                                            }
                                        }
                            }
                            savePlanContents(modifiedPlanContentList)
                        }
                var userPlanVersion by PreferencesDelegateFactory.create("user_plan_version", 0)
                // The server version is stored unconditionally, but only when every step above
                // succeeded, because this is the last line inside the try.
                userPlanVersion = model.version
            }

        } catch (e: Exception) {
            // Writes made before the exception remain, and the stored version is not updated.
            e.printStackTrace()
        }

        // Callbacks and any upload run on the main thread, not on the disk thread.
        AppExecutors.getInstance().mainThread().execute {
            onProcessSyncDone(needUpload, owner, checkOnPower)
        }
    }

    /**
     * Reports the download as successful, then chains the upload when the caller asked for one.
     */
    private fun onProcessSyncDone(needUpload: Boolean, owner: LifecycleOwner?, checkOnPower: Boolean) {
        syncCallback?.invoke(true)
        if (needUpload) {
            uploadPlanData(owner, checkOnPower)
        }

    }

    /**
     * Runs the gates in this order: permission, network and throttle, lifecycle owner, user. Each
     * gate that stops the sync reports to syncCallback, and to uploadCallback when needUpload is
     * set.
     */
    private fun syncPlanData(needUpload: Boolean, owner: LifecycleOwner?, isForOnlySave: Boolean = false, checkOnPower: Boolean = false) {
        // When sync is not allowed, this counts as success. isForOnlySave bypasses this gate and
        // the throttle.
        if (!UserRepository.getInstance().isCurrentSyncAllowed() && !isForOnlySave) {
            if (isNeedUpload) {
                resetPendingSync()
            }
            syncCallback?.invoke(true)
            if (needUpload) {
                uploadCallback?.invoke(true)
            }
            return
        }
        val app = App.getInstance()
        // Sync is skipped when there is no network or when the throttle has not expired.
        if (!app.isNetworkConnected || (!SyncThrottle.isPlanSyncExpired() && !isForOnlySave)) {
            syncCallback?.invoke(false)
            if (needUpload) {
                uploadCallback?.invoke(false)
            }
            return
        }
        val lifecycleOwner = owner ?: (app.currentActivity as? LifecycleOwner)
                ?: run {
                    syncCallback?.invoke(false)
                    if (needUpload) {
                        uploadCallback?.invoke(false)
                    }
                    return

                }
        val userContext = UserContext.getInstance()
        // Because && binds tighter than ||, this reads as: either an invalid user without
        // checkOnPower, or a disabled user with checkOnPower. Both cases end as success.
        if (!userContext.isUserValid && !checkOnPower || checkOnPower && userContext.isDisabled) {
            syncCallback?.invoke(true)
            if (needUpload) {
                uploadCallback?.invoke(true)
            }
            return
        }
        // The stored version is sent with the request. After clearLocalPlanData it is 0.
        val userPlanVersion by PreferencesDelegateFactory.create("user_plan_version", 0)
        AppClient
                .apiService
                .getUserPlan(userContext.userId.encodeId(), userPlanVersion)
                .autoDisposeWithDialog(lifecycleOwner)
                .subscribeResult(
                        onNext = { model ->
                            SyncThrottle.markPlanSynced()
                            AppExecutors.getInstance().diskIO().execute {
                                // Each of the three fields is decoded, then parsed by Gson into a
                                // typed list. The merge and its reads and writes stay off the main
                                // thread.
                                val syncModel = PlanSyncModel().also { planModel ->
                                    planModel.version = model.version
                                    planModel.userDailyPlan = GsonHolder.gson.fromJson<List<PlanContent>>(
                                            model.userDailyPlan.decode(), object : TypeToken<List<PlanContent>>() {}.type)
                                    planModel.userFinishPlan = GsonHolder.gson.fromJson<List<Plan>>(
                                            model.userFinishPlan.decode(), object : TypeToken<List<Plan>>() {}.type)
                                    planModel.userPlan = GsonHolder.gson.fromJson<List<Plan>>(
                                            model.userPlan.decode(), object : TypeToken<List<Plan>>() {}.type)
                                }
                                processSyncData(syncModel, needUpload, lifecycleOwner, checkOnPower)
                            }
                        },
                        onError = {
                            syncCallback?.invoke(false)
                            if ((needUpload && isNeedUpload) || checkOnPower) {
                                // On a failed download, the upload still runs when a forced upload
                                // is pending or when checkOnPower is set.
                                uploadPlanData(lifecycleOwner, checkOnPower)
                            }
                        }
                )
    }

    /**
     * Which clearing path runs depends on isNeedUpload. Both uploadPlanData and syncPlanData call
     * this.
     */
    fun resetPendingSync() {
        if (isNeedUpload) {
            clearLocalPlanData()
            isNeedUpload = false
        } else {
            PlanRepository.getInstance().clearPlanData()
        }
    }

    /**
     * Resetting the stored version to 0 makes the next download request start from version 0.
     */
    fun clearLocalPlanData() {
        ReminderAlarmManager.cancelAll()
        PlanRepository.getInstance().clearAll()
        var userPlanVersion by PreferencesDelegateFactory.create("user_plan_version", 0)
        userPlanVersion = 0
    }

    /**
     * Downloads only: needUpload and checkOnPower are both false.
     */
    fun syncPlanDataNow(owner: LifecycleOwner?, isForOnlySave: Boolean = false) {
        syncPlanData(false, owner, isForOnlySave)
    }

    /**
     * needAuthedUser is passed to syncPlanData as its checkOnPower argument.
     */
    fun startPlanSync(owner: LifecycleOwner?, needUpload: Boolean = false, isForOnlySave: Boolean = false, needAuthedUser: Boolean = false) {
        if (PlanRepository.getInstance().hasAnyData()) {
            // The throttle state is reset before syncPlanData checks isPlanSyncExpired.
            SyncThrottle.resetPlanSync()
            if (needUpload) {
                // Both flags are set together, which allows one forced upload retry and makes
                // resetPendingSync wipe the local data.
                isForceUpload = true
                isNeedUpload = true
            }
            // needUpload is always true here, so uploadPlanData follows the download whatever
            // value the caller passed.
            syncPlanData(true, owner, isForOnlySave, needAuthedUser)
        } else {
            // With no local data, syncCallback is never called on this path. Only uploadCallback
            // reports true.
            if (needUpload) {
                resetPendingSync()
            }
            uploadCallback?.invoke(true)
        }
    }
}
