/*
 * Keeps the user's article collection in step with the server. sync and syncIfDue choose between
 * uploading pending local changes and downloading changes newer than localVersion, while upload
 * goes straight to the upload path. Every outcome goes to one shared callback: true for success or
 * a skipped step, false for a failed request. Versions and lastSyncTime change only on a
 * successful response. A successful upload that leaves the local version more than one behind the
 * server triggers a follow-up syncIfDue.
 */
package org.zalrivan.morningdew.more.datasource

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import ui.util.isNetworkConnected
import okhttp3.FormBody
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.config.Timeouts
import org.zalrivan.morningdew.delegate.create
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.decryptAes
import org.zalrivan.morningdew.ext.encryptAes
import org.zalrivan.morningdew.ext.toJsonWithVersion
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.GsonHolder
import network.subscribeResult

@SuppressLint("StaticFieldLeak")
object SyncUpLoadCollectionDataSource {

    /**
     * Time of the last successful sync in milliseconds. 0 means none yet, so the elapsed time in
     * syncIfDue is the full clock value.
     */
    private var lastSyncTime = 0L
    /**
     * Changed only by setLastUploadTime and the reset methods; the upload flow here never updates
     * it.
     */
    private var lastUploadTime = 0L
    /**
     * A single shared listener, replaced by each setCallback call.
     */
    private var callback: ((Boolean) -> Unit)? = null
    /**
     * Version this device last applied. It is sent to getCollection, and 0 there means no
     * deletions are applied.
     */
    private var localVersion by create(
        "local_collection_article_version",
        0
    )
    /**
     * Last version reported by the server, compared with localVersion after an upload.
     */
    private var serverVersion by create(
        "server_collection_article_version",
        0
    )
    fun resetTimestamps() {
        lastSyncTime = 0L
        lastUploadTime = 0L
    }

    fun getLastUploadTime(): Long = lastUploadTime

    fun getCallback(): ((Boolean) -> Unit)? = callback

    /**
     * Resets both versions to 0, so the next download fetches from version 0 and skips server
     * deletions.
     */
    fun clearSyncData() {
        localVersion = 0
        serverVersion = 0
        lastUploadTime = 0L
        lastSyncTime = 0L
        myCollectionRepository.clearAll()
    }

    fun setLastUploadTime(time: Long) {
        lastUploadTime = time
    }

    fun setCallback(value: ((Boolean) -> Unit)?) {
        callback = value
    }

    private val myCollectionRepository: MyCollectionRepository by lazy {
        MyCollectionRepository.getInstance()
    }

    /**
     * Throttles syncs: a call made before requestTimeoutMillis has passed since the last
     * successful sync reports true and sends no request.
     */
    fun syncIfDue(lifecycleOwner: LifecycleOwner?) {
        val currentTime = System.currentTimeMillis()
        val timeSinceLastSync = currentTime - lastSyncTime
        if (timeSinceLastSync < Timeouts.requestTimeoutMillis) {
            callback?.invoke(true)
            return
        }
        val finalLifecycleOwner = lifecycleOwner ?: (ActivityUtils.getTopActivity() as LifecycleOwner)
        sync(finalLifecycleOwner)
    }

    /**
     * Missing network, an invalid user or sync not being allowed all report true without any
     * request, so callers treat a skipped sync as a success.
     */
    fun sync(lifecycleOwner: LifecycleOwner) {
        if (!isNetworkConnected(App.getInstance()) || !UserContext.getInstance()
                .isUserValid
        ) {
            callback?.invoke(true)
            return
        }
        if (!UserRepository.getInstance().isCurrentSyncAllowed()) {
            callback?.invoke(true)
            return
        }
        // Pending local articles are uploaded first. Otherwise changes are downloaded.
        if (myCollectionRepository.hasArticles()) {
            uploadData(lifecycleOwner, isLogout = false)
        } else {
            syncData(lifecycleOwner)
        }
    }

    /**
     * force bypasses only the sync-allowed check. Network, a valid user and pending articles are
     * still required.
     */
    fun upload(lifecycleOwner: LifecycleOwner, isLogout: Boolean = false, force: Boolean = false) {
        if (!isNetworkConnected(App.getInstance()) ||
            !UserContext.getInstance().isUserValid ||
            !myCollectionRepository.hasArticles()
        ) {
            callback?.invoke(true)
            return
        }
        if (!UserRepository.getInstance().isCurrentSyncAllowed() && !force) {
            callback?.invoke(true)
            return
        }
        uploadData(lifecycleOwner, isLogout)
    }

    /**
     * Requests changes since localVersion, applies the decrypted deletion and addition lists, then
     * adopts the response version.
     */
    private fun syncData(lifecycleOwner: LifecycleOwner) {
        AppClient.apiService
                .getCollection(localVersion)
                .autoDisposeWithDialog(lifecycleOwner).subscribeResult(
            {
                // Deletions only apply once a local version exists
                if (localVersion != 0) {
                    if (!it.collectDelete.isNullOrEmpty()) {
                        val deleteJson = it.collectDelete.decryptAes()
                        val deleteArticles: List<Article> = GsonHolder.gson
                            .fromJson(deleteJson, DeleteArticlesTypeToken().type)
                        myCollectionRepository.replaceArticles(deleteArticles)
                    }
                }

                if (!it.collectAdd.isNullOrEmpty()) {
                    val addJson = it.collectAdd.decryptAes()
                    val addedArticles: List<Article> = GsonHolder.gson
                        .fromJson(addJson, AddArticlesTypeToken().type)

                    // Resets status to 0 on each added article before handing them to the
                    // repository.
                    addedArticles.forEach { article ->
                        article.status = 0
                    }
                    myCollectionRepository.deleteArticles(addedArticles)
                }
                // Both versions take the response version, and the sync time is stamped, only
                // after both lists are applied.
                localVersion = it.version
                serverVersion = it.version
                lastSyncTime = System.currentTimeMillis()
                callback?.invoke(true)
            },
            {
                callback?.invoke(false)
            })
    }

    private fun uploadData(lifecycleOwner: LifecycleOwner, isLogout: Boolean) {
        // Cached articles are sent as collectAdd and local articles as collectDelete, each
        // encrypted as JSON.
        val toAdd = myCollectionRepository.getCachedArticles().toJsonWithVersion(1).encryptAes()
        val toDelete = myCollectionRepository.getLocalArticles().toJsonWithVersion(2).encryptAes()
        val form = FormBody.Builder()
        form.add("collectAdd", toAdd)
        form.add("collectDelete", toDelete)
        // Prefer the top activity so the request is bound to what is on screen
        val dialogLifecycleOwner = if (ActivityUtils.getTopActivity() != null) {
            ActivityUtils.getTopActivity() as LifecycleOwner
        } else {
            lifecycleOwner
        }
        AppClient.apiService.uploadCollection(form.build()).autoDisposeWithDialog(dialogLifecycleOwner).subscribeResult(
            {
                // On logout, success only reports back: the collection, versions and sync time
                // stay untouched.
                if (isLogout) {
                    callback?.invoke(true)
                } else {
                    myCollectionRepository.clearCollection()
                    serverVersion = it.version
                    // Local 3 with response 4 moves local to 4, and 5 < 4 ends the flow. Local 3
                    // with response 7 keeps local at 3, and 4 < 7 starts another sync.
                    if (localVersion + 1 >= it.version) {
                        localVersion = it.version
                    }
                    // The server holds newer changes than this upload produced, so fetch them
                    if (localVersion + 1 < serverVersion) {
                        // lastSyncTime is not stamped here, so a sync within the timeout window
                        // makes syncIfDue report true without fetching.
                        syncIfDue(lifecycleOwner)
                    } else {
                        lastSyncTime = System.currentTimeMillis()
                        callback?.invoke(true)
                    }
                }
            },
            {
                // A failed request leaves versions and the pending collection unchanged.
                callback?.invoke(false)
            }
        )
    }
}
