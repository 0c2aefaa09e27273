/*
 * Advances the user's growth-day counters at most once per calendar day unless forced, and
 * reconciles them with the server. updateSpiritualGrowth bumps the counts in the shared LifeTree
 * model, then either posts encrypted growth data (sync path) or asks for growth by the current
 * counts (local path). Both responses pass into handleLifeTreeModel, which merges image, stage and
 * words into the model, saves it and notifies changeListener on a stage advance. A per-locale
 * preference holds the growth-words version, so words are replaced only when the server reports a
 * higher one.
 */
package org.zalrivan.morningdew.user.lifeTree

import androidx.lifecycle.LifecycleOwner
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import network.subscribeResult
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.GrowthData
import org.zalrivan.morningdew.api.model.LifeTreeEntity
import org.zalrivan.morningdew.api.model.LifeTreeModel
import org.zalrivan.morningdew.api.model.SafeLifeTree
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.entity.GrowthWords
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.daysToMillis
import org.zalrivan.morningdew.ext.decryptAes as decryptPayload
import org.zalrivan.morningdew.ext.encryptAes as encryptPayload
import org.zalrivan.morningdew.ext.invokeIfTrue
import org.zalrivan.morningdew.ext.isNotNullOrEmpty
import org.zalrivan.morningdew.ext.startOfDay
import org.zalrivan.morningdew.home.utils.HeaderViewHelper
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.GsonHolder
import org.zalrivan.morningdew.util.LocaleUtil
import ui.util.isNetworkConnected

class LifeTreeDataSource {

    fun resetLifeTree() {
        LifeTree.getInstance().resetModel()
    }

    /**
     * Merges growthModel into currentLifeTreeModel; day counts are overwritten only when isNetwork
     * is true, meaning local counts were sent to the server first.
     */
    fun handleLifeTreeModel(growthModel: LifeTreeModel, currentLifeTreeModel: LifeTreeModel, isNetwork: Boolean) {
        var lifeTreeWordsVersion by PreferencesDelegateFactory.create("life_tree_words_version_" + LocaleUtil.getSavedLocaleCode(), 0)
        // An empty or null image URL keeps the existing one.
        growthModel.imageUrl.isNotNullOrEmpty().invokeIfTrue {
            currentLifeTreeModel.imageUrl = growthModel.imageUrl
        }
        if (isNetwork) {
            currentLifeTreeModel.lifeTree.totalDays = growthModel.lifeTree.totalDays
            currentLifeTreeModel.lifeTree.continuousDays = growthModel.lifeTree.continuousDays
        }
        // Example: stored version 3 and server version 4 saves the new words and stores 4, while a
        // server version of 3 skips this; null text saves an empty list.
        if (lifeTreeWordsVersion < growthModel.version) {
            // Set new version
            lifeTreeWordsVersion = growthModel.version
            // Set new words
            val words = mutableListOf<GrowthWords>()
            growthModel.text?.forEach { words.add(GrowthWords(text = it)) }
            UserRepository.getInstance().saveGrowthWords(words)
        }
        currentLifeTreeModel.lifeTree.image = growthModel.lifeTree.image
        currentLifeTreeModel.lifeTree.subStageCount = growthModel.lifeTree.subStageCount
        // Only a rise into stage 2, 3 or 4 counts as a change: 1→2 is true, 4→5 and 3→3 are false.
        val stageChanged: Boolean = if (growthModel.lifeTree.stage > currentLifeTreeModel.lifeTree.stage) {
            growthModel.lifeTree.stage in 2..4
        } else {
            false
        }
        currentLifeTreeModel.lifeTree.stage = growthModel.lifeTree.stage

        // After a user sync, the local model no longer needs syncing.
        if (isNetwork) {
            currentLifeTreeModel.needSync = 0
        }
        // Persists LifeTree's current model, so the merge sticks only when currentLifeTreeModel is
        // that same object, as updateSpiritualGrowth passes it.
        LifeTree.getInstance().saveModel()

        // The header refresh runs only when a listener is registered, and the listener gets the
        // server's totalDays.
        if (stageChanged && changeListener != null) {
            HeaderViewHelper.refreshHeader(true)
            changeListener?.invoke(growthModel.lifeTree.totalDays)
        }
    }

    /**
     * listener receives true on success, and false on a request error or with no network; force
     * skips the one-day gate; isLogout resets the tree once the request ends, or at once when
     * offline.
     */
    fun updateSpiritualGrowth(
        owner: LifecycleOwner,
        listener: ((Boolean) -> Unit)? = null,
        force: Boolean = false,
        isLogout: Boolean = false,
        // Sends the user's data to the server even if the user may not sync otherwise.
        needSync: Boolean = false,
        minutes: Int = 0,
        isInputByTester: Boolean = false
    ) {
        // Holds a reference, so a later resetModel leaves this pointing at the old model.
        val currentLifeTreeModel = LifeTree.getInstance().model

        // Must have one day interval.
        if (Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(currentLifeTreeModel.lastDate)).toDouble() / daysToMillis(1)) < 1 && !force) return

        // Can sync to remote if the user is logged in and sync is allowed, or if sync is requested.
        val currentUserCanSync = (UserContext.getInstance().isLoggedIn && UserRepository.getInstance().isCurrentSyncAllowed()) || needSync

        // diff is the rounded distance between day starts, so 23- or 25-hour days still give 1.
        // Example: last date yesterday gives diff 1, so both counts rise by one; three days ago
        // gives total +1 and continuous reset to 1.
        fun autoIncreaseDays(totalDays: Int, continuousDays: Int) {
            // With isInputByTester the counts are left alone, but the date and sync flag below are
            // still set.
            if (!isInputByTester) {
                val diff = Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(currentLifeTreeModel.lastDate)).toDouble() / daysToMillis(1))
                // Reached when force is set on the same day: nothing changes and lastDate is kept.
                if (diff < 1) {
                    return
                }
                if (diff == 1L) {
                    currentLifeTreeModel.lifeTree.totalDays = totalDays + 1
                    currentLifeTreeModel.lifeTree.continuousDays = continuousDays + 1
                } else {
                    currentLifeTreeModel.lifeTree.totalDays = totalDays + 1
                    currentLifeTreeModel.lifeTree.continuousDays = 1
                }
            }
            // Set last date and need sync.
            currentLifeTreeModel.lastDate = System.currentTimeMillis()
            // Marks local counts as unsent; only a successful sync-path response clears it in
            // handleLifeTreeModel.
            currentLifeTreeModel.needSync = 1
            LifeTree.getInstance().saveModel()
        }

        autoIncreaseDays(currentLifeTreeModel.lifeTree.totalDays, currentLifeTreeModel.lifeTree.continuousDays)

        // Request server
        var lifeTreeWordsVersion by PreferencesDelegateFactory.create("life_tree_words_version_" + LocaleUtil.getSavedLocaleCode(), 0)
        val application = App.getInstance()
        // Without a connection no request is made.
        val netWorkAvail = isNetworkConnected(application)
        if (netWorkAvail) {
            // Sync path sends local counts; otherwise the local path sends counts and words
            // version and gets a plain LifeTreeModel, and handleLifeTreeModel then keeps local
            // counts and needSync because isNetwork is false.
            if (currentUserCanSync) {
                // Sync the user's growth data to the server
                val growthData = GrowthData(
                    UserContext.getInstance().userId,
                    currentLifeTreeModel.lifeTree.totalDays.toString(),
                    currentLifeTreeModel.lifeTree.continuousDays.toString(),
                    lifeTreeWordsVersion.toString(),
                    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(currentLifeTreeModel.lastDate)),
                    minutes.toString()
                )
                // GrowthData is serialized to JSON and encrypted; lastDate uses Locale.US so the
                // date digits do not depend on the device locale.
                AppClient.apiService.getOnlineGrowth(GsonHolder.gson.toJson(growthData).encryptPayload())
                    .autoDisposeWithDialog(owner)
                    .subscribeResult({ growthModel: SafeLifeTree ->
                        val lifeTreeModelTmp = LifeTreeModel()
                        // growth and text arrive as encrypted JSON strings that are decrypted and
                        // then parsed.
                        lifeTreeModelTmp.imageUrl = growthModel.imageUrl ?: ""
                        lifeTreeModelTmp.lifeTree = GsonHolder.gson.fromJson(growthModel.growth?.decryptPayload(), LifeTreeEntity::class.java)
                        lifeTreeModelTmp.text = GsonHolder.gson.fromJson(growthModel.text?.decryptPayload(), object : TypeToken<List<String>>() {}.type)
                        lifeTreeModelTmp.version = growthModel.version
                        // currentUserCanSync is true here, so server counts replace local ones and
                        // needSync is cleared.
                        handleLifeTreeModel(lifeTreeModelTmp, currentLifeTreeModel, currentUserCanSync)
                        // Set evoke result
                        listener?.invoke(true)
                    }, {
                        listener?.invoke(false)
                    }, {
                        // The logout reset lives in the third callback of subscribeResult.
                        if (isLogout) {
                            resetLifeTree()
                        }
                    })
            } else {
                // Fetch growth data for the current days without syncing the user's data
                AppClient.apiService
                    .getLocalGrowth(currentLifeTreeModel.lifeTree.totalDays, currentLifeTreeModel.lifeTree.continuousDays, lifeTreeWordsVersion)
                    .autoDisposeWithDialog(owner)
                    .subscribeResult({ growthModel: LifeTreeModel ->
                        handleLifeTreeModel(growthModel, currentLifeTreeModel, currentUserCanSync)
                        listener?.invoke(true)
                    }, {
                        listener?.invoke(false)
                    }, {
                        if (isLogout) {
                            resetLifeTree()
                        }
                    })
            }
        } else {
            // Offline, the listener still reports failure so callers are not left waiting.
            listener?.invoke(false)
            if (isLogout) {
                resetLifeTree()
            }
        }
    }

    // 生命树刷新通知
    var changeListener: ((Int) -> Unit)? = null
}
