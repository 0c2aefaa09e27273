/*
 * Synchronizes the current user's notebooks, tags and notes with the server in two phases, driven
 * by chained network callbacks. forceSync first reads the server's sync USN. If that differs from
 * the USN stored for this user, getServerDownloadData pages through encrypted server changes into
 * in-memory buffers, and mergeLocalWithServer reconciles them with the local repositories by guid,
 * status and update time. startLocalUpload then splits pending local records into create and
 * update batches, which postSyncData and handleSyncResponse send page by page, buffering whatever
 * the server returns until a final merge. Page counters, USNs, buffers and pagers are mutable
 * fields of the single instance, so overlapping runs would share them; each run ends by reporting
 * through syncCallback.
 */
package org.zalrivan.morningdew.note.datasource

import androidx.lifecycle.LifecycleOwner
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import ui.util.NetworkUtils
import titles.TitleHelper.indexOfNotebook as findNotebookIndex
import titles.TitleHelper.indexOfTag as findTagIndex
import titles.TitleHelper.nextTitle as resolveTitle
import okhttp3.FormBody
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.NoteSyncStateModel
import org.zalrivan.morningdew.api.model.SafeNoteDownloadModel
import org.zalrivan.morningdew.api.model.SafeNoteSyncStateModel
import org.zalrivan.morningdew.base.BaseModel
import org.zalrivan.morningdew.config.Timeouts
import org.zalrivan.morningdew.delegate.create as preference
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.ext.appContext
import org.zalrivan.morningdew.ext.autoDisposeWithDialogDefault
import org.zalrivan.morningdew.ext.decryptAes
import org.zalrivan.morningdew.ext.encryptAes
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.GsonUtil
import org.zalrivan.morningdew.util.Paginator
import retrofit2.Response
import network.subscribeResult as applyUpdateThenSubscribe

/**
 * Held as one lazily created instance by the companion, so all the state below is shared by every
 * caller.
 */
class UploadSyncNoteDatasource {

    private val mNoteRepository by lazy { NoteRepository.instance }
    private val mNotebookRepository by lazy { NotebookRepository.instance }
    private val mTagRepository by lazy { TagRepository.instance }

    /**
     * Next page to request for each kind. forceSync sets these to 1, each download response
     * overwrites them with -1 marking a finished kind, and resetSyncState sets them to 0.
     */
    private var notebookPage = 1
    private var notePage = 1
    private var tagPage = 1
    /**
     * 0 until the single download retry has been used, then 1; forceSync and resetSyncState put it
     * back to 0.
     */
    private var downloadStep = 0

    /**
     * Buffers for records received from the server, filled across several download pages and
     * upload responses and emptied only at the end of mergeLocalWithServer.
     */
    private val mServerNoteBooks: MutableList<Notebook> by lazy {
        mutableListOf<Notebook>()
    }
    private val mServerTags: MutableList<Tag> by lazy {
        mutableListOf<Tag>()
    }
    private val mServerNotes: MutableList<Note> by lazy {
        mutableListOf<Note>()
    }
    /**
     * The key is the current user's id, read on each access: each account keeps its own USN.
     */
    private var mLastSyncUSN: Int
        get() = preference(UserContext.getInstance().userId, 0).getValue(this, ::mLastSyncUSN)
        set(value) = preference(UserContext.getInstance().userId, 0).setValue(this, ::mLastSyncUSN, value)

    /**
     * Latest USN reported by getNoteSyncState; -1 means none is known, and resetSyncState returns
     * it to that value.
     */
    private var serverSyncUSN: Int = -1

    /**
     * Assigned only in startLocalUpload; handleSyncResponse reads them, and reading a lateinit
     * property before assignment throws, so no upload response may be handled before an upload has
     * started.
     */
    private lateinit var mCreateNotebooksPager: Paginator<Notebook>
    private lateinit var mCreateTagsPager: Paginator<Tag>
    private lateinit var mCreateNotesWithContentPager: Paginator<Note>
    private lateinit var mCreateNotesWithoutContentPager: Paginator<Note>

    /**
     * Update batches hold records that already exist on the server, including local deletions,
     * which the update strategies keep in the JSON.
     */
    private lateinit var mUpdateNotebooksPager: Paginator<Notebook>
    private lateinit var mUpdateTagsPager: Paginator<Tag>
    private lateinit var mUpdateNotesWithContentPager: Paginator<Note>
    private lateinit var mUpdateNotesWithoutContentPager: Paginator<Note>

    /**
     * Receives true when a sync finishes or is skipped (offline, logged out, not allowed,
     * throttled or nothing pending) and false when a request fails.
     */
    var syncCallback: ((Boolean) -> Unit)? = null

    /**
     * 确定最新的 server 服务器 lastest sync USN
     */
    private fun getNoteSyncState(lifecycleOwner: LifecycleOwner, listener: () -> Unit) {
        // On success the server USN is stored and the listener continues the sync; on failure the
        // listener never runs and the caller only hears false.
        val ob = AppClient.apiService.getNoteSyncState()
            .autoDisposeWithDialogDefault(lifecycleOwner)
        ob.applyUpdateThenSubscribe({ model: NoteSyncStateModel ->
            model.syncUSN?.let {
                serverSyncUSN = it.toInt()
            }
            listener.invoke()
        }, {
            syncCallback?.invoke(false)
        })
    }

    /**
     * Requests one page of each kind of change between the stored USN and serverSyncUSN, and calls
     * itself until every kind reports that it is finished.
     */
    private fun getServerDownloadData(lifecycleOwner: LifecycleOwner, notebookPage: Int, notePage: Int, tagPage: Int, isUpload: Boolean) {
        val ob = AppClient.apiService.getDownloadNote(
            mLastSyncUSN,
            serverSyncUSN,
            notebookPage,
            notePage,
            tagPage
        ).autoDisposeWithDialogDefault(lifecycleOwner)
        // Each kind arrives as an encrypted JSON string that is decrypted and parsed, then
        // appended so records from earlier pages are kept.
        ob.applyUpdateThenSubscribe({ baseModel: SafeNoteDownloadModel ->
            baseModel.notebooks?.let {
                mServerNoteBooks.addAll(GsonUtil.get().fromJson<List<Notebook>>(
                    it.decryptAes(),
                    object : TypeToken<List<Notebook>>() {}.type,
                ))
            }
            baseModel.notes?.let {
                mServerNotes.addAll(GsonUtil.get().fromJson<List<Note>>(
                    it.decryptAes(),
                    object : TypeToken<List<Note>>() {}.type,
                ))
            }
            baseModel.tags?.let {
                mServerTags.addAll(GsonUtil.get().fromJson<List<Tag>>(
                    it.decryptAes(),
                    object : TypeToken<List<Tag>>() {}.type,
                ))
            }

            // A missing page number counts as -1, finished. For example, notebookPage 2 with
            // notePage and tagPage null requests notebook page 2 next, while notes and tags are
            // sent as -1.
            this.notebookPage = baseModel.notebookPage ?: -1
            this.notePage = baseModel.notePage ?: -1
            this.tagPage = baseModel.tagPage ?: -1

            // a page of -1 means that kind of data has been fully downloaded
            if ((this.notebookPage != -1 || this.notePage != -1 || this.tagPage != -1)) {
                this.getServerDownloadData(
                    lifecycleOwner,
                    this.notebookPage,
                    this.notePage,
                    this.tagPage,
                    isUpload
                )
            } else {
                // Order matters: merge first, then adopt the server USN, then upload.
                // startLocalUpload reads mLastSyncUSN, so the upload is sent with the USN just
                // downloaded, and resetSyncState clears the cursor only after it has been used.
                mergeLocalWithServer()
                mLastSyncUSN = serverSyncUSN
                resetSyncState()
                // lastSyncTime is set to the current time only here, after a full download, so
                // syncIfNeeded's throttle does not count a sync that only uploaded.
                lastSyncTime = System.currentTimeMillis()
                // With isUpload false the run ends after the download and local changes stay
                // pending.
                if (isUpload) startLocalUpload(lifecycleOwner) else {
                    syncCallback?.invoke(true)
                }
            }
        }, { code: Int ->
            // retry once when nothing has been synchronized yet
            if (mLastSyncUSN == 0 && this.downloadStep == 0) {
                // The retry repeats the same pages, because the counters only change on success. A
                // second failure, or any failure once a USN is stored, resets the state and
                // reports false.
                this.downloadStep = 1
                this.getServerDownloadData(
                    lifecycleOwner,
                    this.notebookPage,
                    this.notePage,
                    this.tagPage,
                    isUpload
                )
            } else {
                resetSyncState()
                syncCallback?.invoke(false)
            }
        })
    }

    /**
     * Reconciles buffered server records with local rows matched by guid, tags first, then
     * notebooks, then notes, and clears the buffers at the end. Status 3 marks a local deletion
     * and status 1 a local creation, as startLocalUpload reads them. Server copies are stamped
     * status 0 before they are stored, and a local copy kept over a server one gets status 2,
     * which startLocalUpload sorts into the update batches.
     */
    private fun mergeLocalWithServer() {
        /////========TAG BIGIN
        //tags
        val tagsFromCloud = mTagRepository.getTagsByIds(mServerTags.map { it.guid })
        val cloudTagsByGuid = tagsFromCloud.associateBy { it.guid }

        val serverSavedTags = mutableListOf<Tag>()
        val migrateTags = mutableListOf<Tag>()
        val markAsRemovedTags = mutableListOf<Tag>()
        val markAsSyncTags = mutableListOf<String>()
        mServerTags.forEach {
            it.status = 0
            val tag = cloudTagsByGuid[it.guid]
            if (tag != null) {
                // The server deletion wins when the local tag is already deleted or is older.
                // Otherwise the local tag survives with status 2 and its guid goes to restoreTags.
                if (it.deleted) {
                    if (tag.status == 3) {
                        markAsRemovedTags += tag
                    } else if (it.updateTime > tag.updateTime) {
                        markAsRemovedTags += tag
                    } else {
                        tag.status = 2
                        serverSavedTags += tag
                        markAsSyncTags += tag.guid
                    }
                } else {
                    // Unlike notebooks, an equal updateTime also takes the server copy, keeping
                    // the local userId. For example, both at 500 replaces the local tag.
                    if (it.updateTime >= tag.updateTime) {
                        it.status = 0
                        it.userId = tag.userId
                        serverSavedTags += it
                        migrateTags += it
                    }
                }
            } else {
                // Tags unknown locally are inserted only when they are not deleted on the server,
                // and they are owned by the current user.
                if (!it.deleted) {
                    it.userId = UserContext.getInstance().userId
                    migrateTags += it
                    serverSavedTags += it
                }
            }
        }
        // These writes run before the title pass, so getAllTags below already contains the adopted
        // server tags.
        mTagRepository.updateTags(markAsRemovedTags)
        mTagRepository.insertTags(serverSavedTags)
        mNoteRepository.restoreTags(markAsSyncTags)

        // Each adopted tag is looked up in the full local list. When found, its title is replaced
        // by resolveTitle's result over all titles, and allTitles is updated in place so a later
        // tag in the same loop is checked against the new title. A row with status 0 becomes 2 and
        // gets a fresh updateTime, so startLocalUpload treats it as an update.
        val allTags = mTagRepository.getAllTags()
        val allTitles = allTags.map { it.title }.toMutableList()
        val tags = mutableListOf<Tag>()
        migrateTags.forEach {
            val position = findTagIndex(allTags, it)
            if (position != -1) {
                allTags[position].title = resolveTitle(allTitles, allTags[position].title)
                allTitles[position] = allTags[position].title
                if (allTags[position].status == 0) allTags[position].status = 2
                allTags[position].updateTime = System.currentTimeMillis()
                tags += allTags[position]
            }
        }
        mTagRepository.insertTags(tags)
        /////====TAG END

        /////==========NOTEBOOK BEGIN
        val localNotebooks = mNotebookRepository.getNotebooksByIds(mServerNoteBooks.map { it.guid })
        val cloudNotebooksByGuid = localNotebooks.associateBy { it.guid }

        val notebooks = mutableListOf<Notebook>()
        val notebookAsLocal = mutableListOf<Notebook>()
        val markRemovedNotebooks = mutableListOf<Notebook>()
        val removedNotebookAsServer = mutableListOf<String>()
        val restoreToServerNotebooks = mutableListOf<String>()
        mServerNoteBooks.forEach {
            it.status = 0
            val notebook = cloudNotebooksByGuid[it.guid]
            if (notebook != null) {
                if (it.deleted) {
                    // remote deleted
                    if (notebook.status == 3) {
                        // local deleted
                        markRemovedNotebooks += notebook
                    } else {
                        if (it.updateTime > notebook.updateTime) {
                            markRemovedNotebooks += notebook
                        } else {
                            notebook.status = 2
                            notebookAsLocal += notebook
                            // The local notebook is kept, and its guid is passed to
                            // mNoteRepository.deleteNotebooks below.
                            removedNotebookAsServer += notebook.guid
                        }
                    }
                } else {
                    if (it.updateTime > notebook.updateTime) {
                        it.status = 0
                        it.userId = notebook.userId
                        notebookAsLocal += it
                        notebooks += it
                        // The local deletion is overridden: after the notebook rows are written,
                        // the guid goes to restoreToServer and restoreToDb on the note repository.
                        if (notebook.status == 3) {
                            restoreToServerNotebooks += notebook.guid
                        }
                    }
                }
            } else {
                if (!it.deleted) {
                    it.userId = UserContext.getInstance().userId
                    notebooks += it
                    notebookAsLocal += it
                }
            }
        }
        mNotebookRepository.deleteNotebooks(markRemovedNotebooks)
        mNotebookRepository.insertNotebooks(notebookAsLocal)
        mNoteRepository.deleteNotebooks(removedNotebookAsServer)
        mNoteRepository.restoreToServer(restoreToServerNotebooks)
        mNoteRepository.restoreToDb(restoreToServerNotebooks)

        // The same title pass as for tags, limited to notebooks that were newly inserted or
        // replaced by a newer server copy.
        val allNotebooks = mNotebookRepository.getAllNotebooks()
        val allTitles1 = allNotebooks.map { it.title }.toMutableList()
        val renamedNotebooks = mutableListOf<Notebook>()
        notebooks.forEach {
            val position = findNotebookIndex(allNotebooks, it)
            if (position != -1) {
                allNotebooks[position].title = resolveTitle(allTitles1, allNotebooks[position].title)
                allTitles1[position] = allNotebooks[position].title
                if (allNotebooks[position].status == 0) allNotebooks[position].status = 2
                allNotebooks[position].updateTime = System.currentTimeMillis()
                renamedNotebooks += allNotebooks[position]
            }
        }
        mNotebookRepository.insertNotebooks(renamedNotebooks)
        /////=================NOTEBOOK END

        /////======================NOTE BEGIN
        val localNotes = mNoteRepository.getNotesByIds(mServerNotes.map { it.guid })
        val localNotesByGuid = localNotes.associateBy { it.guid }

        val notesInsertOrUpdate = mutableListOf<Note>()
        val notesRemoved = mutableListOf<Note>()
        mServerNotes.forEach {
            it.status = 0
            it.contentStatus = 0
            val note = localNotesByGuid[it.guid]
            if (note != null) {
                if (it.deleted) {
                    if (note.status == 3) {
                        notesRemoved += note
                    } else if (it.updateTime > note.updateTime) {
                        notesRemoved += note
                    } else {
                        // A local note with status 1 and contentStatus 1 is left untouched. Any
                        // other survivor gets status 2 and contentStatus 1, so startLocalUpload
                        // encrypts it and sends it with content as an update.
                        if (!(note.status == 1 && note.contentStatus == 1)) {
                            note.status = 2
                            note.contentStatus = 1
                            notesInsertOrUpdate += note
                        }
                    }
                } else if (note.status == 3) {
                    if (it.updateTime > note.updateTime) {
                        // server restore
                        it.userId = note.userId
                        it.status = 0
                        it.contentStatus = 0
                        it.contentUpdateTime = 0L
                        notesInsertOrUpdate += it
                    }
                } else {
                    if (it.updateTime > note.updateTime) {
                        // keep the local content and take the server's metadata
                        it.userId = note.userId
                        it.status = 0
                        it.content = note.content
                        it.deleteStatus = note.deleteStatus
                        // Worked case: server updateTime 200 beats local 100, and server
                        // contentUpdateTime 150 beats local 120. contentStatus becomes 0, yet
                        // contentUpdateTime is set to the local 120 and the stored content stays
                        // the local one.
                        if (it.contentUpdateTime > note.contentUpdateTime) {
                            it.contentStatus = 0
                        } else {
                            it.contentStatus = note.contentStatus
                        }
                        it.contentUpdateTime = note.contentUpdateTime
                        notesInsertOrUpdate += it
                    } else {
                        // The local metadata is as new or newer, so the row is kept. Only when the
                        // server content is newer and contentStatus is not already 0 is it set to
                        // 0 and saved.
                        if (it.contentUpdateTime > note.contentUpdateTime && note.contentStatus != 0) {
                            note.contentStatus = 0
                            notesInsertOrUpdate += note
                        }
                    }
                }
            } else {
                // New server notes are stored with contentUpdateTime 0 and the current user's id.
                if (!it.deleted) {
                    it.contentUpdateTime = 0L
                    it.userId = UserContext.getInstance().userId
                    notesInsertOrUpdate += it
                }
            }
        }
        mNoteRepository.deleteNotes(notesRemoved)
        mNoteRepository.saveNotes(notesInsertOrUpdate)

        // Clearing here means a later merge, such as one after an upload response, sees only the
        // records received since this one.
        mServerNoteBooks.clear()
        mServerNotes.clear()
        mServerTags.clear()
    }

    /**
     * Collects pending local records, splits them into create and update batches and sends their
     * first pages. When nothing is pending it reports true without making a request.
     */
    private fun startLocalUpload(lifecycleOwner: LifecycleOwner) {

        val uploadNotebooks = mNotebookRepository.getUploadNotebooks()
        val notes = mNoteRepository.getUploadNotes()
        val tags = mTagRepository.getUploadTags()

        if (uploadNotebooks.isEmpty() && notes.isEmpty() && tags.isEmpty()) {
            syncCallback?.invoke(true)
            return
        }

        val allCreatingNotebooks = mutableListOf<Notebook>()
        val allUpdatingNotebooks = mutableListOf<Notebook>()
        uploadNotebooks.forEach {
            // deleted is derived from status 3 just before serialization; creating notebooks have
            // status 1, so they are never flagged deleted.
            it.deleted = it.status == 3
            if (it.status == 1) {
                allCreatingNotebooks += it
            } else {
                allUpdatingNotebooks += it
            }
        }

        val allCreatingTags = mutableListOf<Tag>()
        val allUpdatingTags = mutableListOf<Tag>()
        tags.forEach {
            it.deleted = it.status == 3
            if (it.status == 1) {
                allCreatingTags += it
            } else {
                allUpdatingTags += it
            }
        }

        val allCreatingNotesWithContent = mutableListOf<Note>()
        val allCreatingNotesWithoutContent = mutableListOf<Note>()
        val allUpdatingNotesWithContent = mutableListOf<Note>()
        val allUpdatingNotesWithoutContent = mutableListOf<Note>()
        // Notes with status 1 go to the create batches without a deleted flag. contentStatus 1
        // decides whether a note travels with its content, which is encrypted on the entity
        // itself.
        notes.forEach {
            if (it.status == 1) {
                if (it.contentStatus == 1) {
                    it.content = it.content.encryptAes()
                    allCreatingNotesWithContent += it
                } else {
                    allCreatingNotesWithoutContent += it
                }
            } else {
                it.deleted = it.status == 3
                if (it.contentStatus == 1) {
                    it.content = it.content.encryptAes()
                    allUpdatingNotesWithContent += it
                } else {
                    allUpdatingNotesWithoutContent += it
                }
            }
        }
        // Each batch is wrapped in a Paginator with 50, or 30 for notes carrying content. The
        // first request uses each pager's currentPage; later rounds call next().
        mCreateNotebooksPager = Paginator(allCreatingNotebooks, 50)
        mCreateTagsPager = Paginator(allCreatingTags, 50)
        mCreateNotesWithContentPager = Paginator(allCreatingNotesWithContent, 30)
        mCreateNotesWithoutContentPager = Paginator(allCreatingNotesWithoutContent, 50)

        mUpdateNotebooksPager = Paginator(allUpdatingNotebooks, 50)
        mUpdateTagsPager = Paginator(allUpdatingTags, 50)
        mUpdateNotesWithContentPager = Paginator(allUpdatingNotesWithContent, 30)
        mUpdateNotesWithoutContentPager = Paginator(allUpdatingNotesWithoutContent, 50)

        // Both bodies are hand-built JSON objects with four keys, each value serialized with its
        // own exclusion strategy so the fields set aside below are left out.
        var createJson = "{\"notebooks\":"
        createJson += GsonBuilder().setExclusionStrategies(NotebookCreateExclusionStrategy()).create().toJson(mCreateNotebooksPager.currentPage) + ","

        createJson += "\"tags\":"
        createJson += GsonBuilder().setExclusionStrategies(TagCreateExclusionStrategy()).create().toJson(mCreateTagsPager.currentPage) + ","

        createJson += "\"notesWithContent\":"
        createJson += GsonBuilder().setExclusionStrategies(NoteCreateExclusionStrategy()).create().toJson(mCreateNotesWithContentPager.currentPage) + ","

        createJson += "\"notesWithoutContent\":"
        createJson += GsonBuilder().setExclusionStrategies(NoteContentCreateExclusionStrategy()).create().toJson(mCreateNotesWithoutContentPager.currentPage) + "}"

        var updateJson = "{\"notebooks\":"
        updateJson += GsonBuilder().setExclusionStrategies(NotebookUpdateExclusionStrategy()).create().toJson(mUpdateNotebooksPager.currentPage) + ","

        updateJson += "\"tags\":"
        updateJson += GsonBuilder().setExclusionStrategies(TagUpdateExclusionStrategy()).create().toJson(mUpdateTagsPager.currentPage) + ","

        updateJson += "\"notesWithContent\":"
        updateJson += GsonBuilder().setExclusionStrategies(NoteUpdateExclusionStrategy()).create().toJson(mUpdateNotesWithContentPager.currentPage) + ","

        updateJson += "\"notesWithoutContent\":"
        updateJson += GsonBuilder().setExclusionStrategies(NoteContentUpdateExclusionStrategy()).create().toJson(mUpdateNotesWithoutContentPager.currentPage) + "}"

        postSyncData(lifecycleOwner, createJson, updateJson)
    }

    /**
     * Both bodies are encrypted as a whole, so note content encrypted earlier is encrypted a
     * second time inside them. The request carries mLastSyncUSN, which each successful response
     * may advance.
     */
    private fun postSyncData(lifecycleOwner: LifecycleOwner, createJson: String, updateJson: String) {
        val formBuilder = FormBody.Builder()
        formBuilder.add("create", createJson.encryptAes())
        formBuilder.add("update", updateJson.encryptAes())
        AppClient.apiService.noteUpload(formBuilder.build(), mLastSyncUSN)
            .autoDisposeWithDialogDefault(lifecycleOwner)
            .subscribe({
                handleSyncResponse(lifecycleOwner, it)
            }, {
                handleSyncError(it)
            })
    }

    /**
     * Handles one upload round. It buffers any server records returned, adopts the returned USN
     * and marks the page just sent in the repositories, then either ends with a merge or posts the
     * next pages.
     */
    private fun handleSyncResponse(lifecycleOwner: LifecycleOwner, response: Response<BaseModel<SafeNoteSyncStateModel>>) {
        if (response.code() == 200) {
            val body = response.body()?.result
            body?.let {
                it.notebooks?.let {
                    mServerNoteBooks.addAll(GsonUtil.get().fromJson<List<Notebook>>(
                        it.decryptAes(),
                        object : TypeToken<List<Notebook>>() {}.type
                    ))
                }
                it.notes?.let {
                    mServerNotes.addAll(GsonUtil.get().fromJson<List<Note>>(
                        it.decryptAes(),
                        object : TypeToken<List<Note>>() {}.type
                    ))
                }
                it.tags?.let {
                    mServerTags.addAll(GsonUtil.get().fromJson<List<Tag>>(
                        it.decryptAes(),
                        object : TypeToken<List<Tag>>() {}.type
                    ))
                }
                it.syncUSN?.let {
                    mLastSyncUSN = it.toInt()
                }
            }

            // Only the page just sent is marked: update items flagged deleted are removed, and all
            // other update and create items are marked synced.
            val notebookMarkAsRemoved = mutableListOf<String>()
            val notebookMarkAsSync = mutableListOf<String>()
            mUpdateNotebooksPager.currentPage.forEach {
                if (it.deleted) notebookMarkAsRemoved += it.guid
                else notebookMarkAsSync += it.guid
            }
            notebookMarkAsSync += mCreateNotebooksPager.currentPage.map { it.guid }
            mNotebookRepository.applyChanges(notebookMarkAsRemoved, notebookMarkAsSync)

            val noteMarkAsRemoved = mutableListOf<String>()
            val noteMarkAsSync = mutableListOf<String>()
            mUpdateNotesWithContentPager.currentPage.forEach {
                if (it.deleted) noteMarkAsRemoved += it.guid
                else noteMarkAsSync += it.guid
            }
            mUpdateNotesWithoutContentPager.currentPage.forEach {
                if (it.deleted) noteMarkAsRemoved += it.guid
                else noteMarkAsSync += it.guid
            }
            noteMarkAsSync += mCreateNotesWithContentPager.currentPage.map { it.guid }
            noteMarkAsSync += mCreateNotesWithoutContentPager.currentPage.map { it.guid }
            notebookMarkAsSync += mCreateNotebooksPager.currentPage.map { it.guid }
            mNoteRepository.applyServerChanges(noteMarkAsRemoved, noteMarkAsSync)

            val tagMarkAsRemoved = mutableListOf<String>()
            val tagMarkAsSync = mutableListOf<String>()
            mUpdateTagsPager.currentPage.forEach {
                if (it.deleted) tagMarkAsRemoved += it.guid
                else tagMarkAsSync += it.guid
            }
            tagMarkAsSync += mCreateTagsPager.currentPage.map { it.guid }
            mTagRepository.applyChanges(tagMarkAsRemoved, tagMarkAsSync)

            // The loop ends when no pager has another page. The merge then applies everything
            // buffered from all upload responses before success is reported.
            if (!mCreateNotebooksPager.hasNextPage() &&
                !mCreateTagsPager.hasNextPage() &&
                !mCreateNotesWithContentPager.hasNextPage() &&
                !mCreateNotesWithoutContentPager.hasNextPage() &&
                !mUpdateNotebooksPager.hasNextPage() &&
                !mUpdateTagsPager.hasNextPage() &&
                !mUpdateNotesWithContentPager.hasNextPage() &&
                !mUpdateNotesWithoutContentPager.hasNextPage()
            ) {
                mergeLocalWithServer()
                syncCallback?.invoke(true)
                return
            }
            // next() is called on every pager, so every batch moves on in the same round before
            // the request is posted again.
            var createJson = "{\"notebooks\":"
            createJson += GsonBuilder().setExclusionStrategies(NotebookCreateExclusionStrategy()).create().toJson(mCreateNotebooksPager.next()) + ","

            createJson += "\"tags\":"
            createJson += GsonBuilder().setExclusionStrategies(TagCreateExclusionStrategy()).create().toJson(mCreateTagsPager.next()) + ","

            createJson += "\"notesWithContent\":"
            createJson += GsonBuilder().setExclusionStrategies(NoteCreateExclusionStrategy()).create()
                .toJson(mCreateNotesWithContentPager.next()) + ","

            createJson += "\"notesWithoutContent\":"
            createJson += GsonBuilder().setExclusionStrategies(NoteContentCreateExclusionStrategy()).create()
                .toJson(mCreateNotesWithoutContentPager.next()) + "}"

            var updateJson = "{\"notebooks\":"
            updateJson += GsonBuilder().setExclusionStrategies(NotebookUpdateExclusionStrategy()).create().toJson(mUpdateNotebooksPager.next()) + ","

            updateJson += "\"tags\":"
            updateJson += GsonBuilder().setExclusionStrategies(TagUpdateExclusionStrategy()).create().toJson(mUpdateTagsPager.next()) + ","

            updateJson += "\"notesWithContent\":"
            updateJson += GsonBuilder().setExclusionStrategies(NoteUpdateExclusionStrategy()).create()
                .toJson(mUpdateNotesWithContentPager.next()) + ","

            updateJson += "\"notesWithoutContent\":"
            updateJson += GsonBuilder().setExclusionStrategies(NoteContentUpdateExclusionStrategy()).create()
                .toJson(mUpdateNotesWithoutContentPager.next()) + "}"

            postSyncData(lifecycleOwner, createJson, updateJson)
        } else {
            // normal sync failed
            mergeLocalWithServer()
            // Records buffered by earlier successful rounds have just been merged; the caller then
            // hears false.
            syncCallback?.invoke(false)
        }
    }

    /**
     * Network or parsing errors take the same path as a non-200 response: merge what was buffered,
     * then report false.
     */
    private fun handleSyncError(it: Throwable) {
        mergeLocalWithServer()
        syncCallback?.invoke(false)
    }

    /**
     * Drops these field names from every note payload, matched by Java field name on any
     * serialized class; they hold sync state this class sets locally.
     */
    private open class BaseSyncExclusionStrategy: ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.name == "deleteStatus" || f.name == "userId" || f.name == "status" || f.name == "contentStatus"
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
    }

    /**
     * Note updates also omit createTime.
     */
    private open class NoteUpdateExclusionStrategy: BaseSyncExclusionStrategy() {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return super.shouldSkipField(f) || f.name == "createTime"
        }
    }

    /**
     * Used for notes sent without content, so content and contentUpdateTime are dropped too.
     */
    private class NoteContentUpdateExclusionStrategy: NoteUpdateExclusionStrategy() {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return super.shouldSkipField(f) || f.name == "content" || f.name == "contentUpdateTime"
        }
    }

    private open class NoteCreateExclusionStrategy: BaseSyncExclusionStrategy() {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return super.shouldSkipField(f) || f.name == "delete"
        }
    }

    /**
     * Variant for created notes sent without content, dropping content and contentUpdateTime as
     * well.
     */
    private class NoteContentCreateExclusionStrategy: NoteCreateExclusionStrategy() {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return super.shouldSkipField(f) || f.name == "content" || f.name == "contentUpdateTime"
        }
    }

    /**
     * Notebook creates omit deleted, which is always false for status 1, along with the local
     * fields.
     */
    private class NotebookCreateExclusionStrategy: ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.name == "userId" || f.name == "status" || f.name == "count" || f.name == "deleted"
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
    }

    /**
     * Notebook updates keep deleted, so a local deletion reaches the server, and omit default and
     * createTime.
     */
    private class NotebookUpdateExclusionStrategy: ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.name == "userId" || f.name == "status" || f.name == "count" || f.name == "default" || f.name == "createTime"
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
    }

    private class TagCreateExclusionStrategy: ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.name == "userId" || f.name == "status" || f.name == "deleted"
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
    }

    /**
     * Tag updates keep deleted and drop createTime, mirroring the notebook strategies.
     */
    private class TagUpdateExclusionStrategy: ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.name == "userId" || f.name == "status" || f.name == "createTime"
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
    }

    /**
     * Clears the download cursor after a download ends. Pages go to 0 rather than 1, and forceSync
     * sets them back to 1 before the next download.
     */
    private fun resetSyncState() {
        downloadStep = 0
        notebookPage = 0
        notePage = 0
        tagPage = 0
        serverSyncUSN = -1
    }
    /**
     * With 0 stored, the next forced syncIfNeeded passes the throttle, because the elapsed time is
     * then the whole clock value.
     */
    fun resetLastSyncTime() {
        lastSyncTime = 0L
    }

    /**
     * Entry point for a full run. The listener clears the buffers and restarts paging at 1 only
     * after the server USN is known. When the USNs match there is nothing to download, and the
     * upload starts directly even if isUpload is false.
     */
    fun forceSync(lifecycleOwner: LifecycleOwner, isUpload: Boolean = true) {
        getNoteSyncState(lifecycleOwner) {
            downloadStep = 0
            mServerNoteBooks.clear()
            mServerNotes.clear()
            mServerTags.clear()
            notebookPage = 1
            notePage = 1
            tagPage = 1
            if (mLastSyncUSN != serverSyncUSN) {
                getServerDownloadData(lifecycleOwner, notebookPage, notePage, tagPage, isUpload)
            } else {
                startLocalUpload(lifecycleOwner)
            }
        }
    }
    private var lastSyncTime = 0L

    /**
     * With force, a sync is skipped if the last full download was within
     * Timeouts.retryDelayMillis; without force, it is skipped when nothing local is pending.
     * Skipped runs still report true.
     */
    fun syncIfNeeded(lifecycleOwner: LifecycleOwner, force: Boolean) {
        if (force) {
            if (System.currentTimeMillis() - lastSyncTime < Timeouts.retryDelayMillis) {
                syncCallback?.invoke(true)
                return
            }
        } else {
            if (!hasPendingChanges()) {
                syncCallback?.invoke(true)
                return
            }
        }
        syncWhenLoggedIn(lifecycleOwner)
    }

    /**
     * The offline, logged-out and disallowed cases report true rather than false, and checkUser
     * bypasses the isCurrentSyncAllowed check. force is passed on as forceSync's isUpload.
     */
    fun syncWhenLoggedIn(lifecycleOwner: LifecycleOwner, force: Boolean = true, checkUser: Boolean = false) {
        if (!NetworkUtils.isNetworkConnected(appContext) || !UserContext.getInstance().isLoggedIn) {
            syncCallback?.invoke(true)
        } else {
            if (!UserRepository.instance.isCurrentSyncAllowed() && !checkUser) {
                syncCallback?.invoke(true)
            } else {
                forceSync(lifecycleOwner, force)
            }
        }
    }

    /**
     * Queries all three repositories and returns true when any of them has records waiting to
     * upload.
     */
    fun hasPendingChanges(): Boolean {
        return  mNotebookRepository.getUploadNotebooks().isNotEmpty() ||
            mNoteRepository.getUploadNotes().isNotEmpty() ||
            mTagRepository.getUploadTags().isNotEmpty()
    }

    /**
     * Lazily created single instance. The JvmName and the two getters give Java callers
     * instance(), getInstance() and getInstanceHolder(), all returning the same object.
     */
    companion object {
        @get:JvmName("instance")
        val instance: UploadSyncNoteDatasource by lazy { UploadSyncNoteDatasource() }

        @JvmStatic
        fun getInstance() = instance

        fun getInstanceHolder() = instance
    }
}
