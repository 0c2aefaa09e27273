/*
 * Wraps the note DAO of the app database in a single shared repository, so callers reach note
 * storage through one object. Reads return either plain values or the LiveData the DAO supplies.
 * Writes first set fields such as updateTime, status or title on the Note and then hand it to the
 * DAO. Bulk writes are split into index ranges by ChunkIterator, and most list methods return
 * early on an empty list without calling the DAO. The database opens only when the first DAO call
 * runs.
 */
package org.zalrivan.morningdew.note.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.util.getAppContext as getContext
import org.zalrivan.morningdew.storage.AppDatabase
import org.zalrivan.morningdew.util.ChunkIterator

class NoteRepository {
    /**
     * Opened on first use, so App.instance must already exist by the time any method here first
     * touches the DAO.
     */
    private val db by lazy {
        AppDatabase.getDatabase(App.instance)
    }

    private val mNoteDao by lazy {
        db.noteDao
    }

    fun getNote(noteId: String): Note? {
        return mNoteDao.getNoteById(noteId)
    }

    fun observeNote(id: String): LiveData<Note?> {
        return mNoteDao.getNoteLDById(id)
    }

    fun clearBook(bookId: String) {
        mNoteDao.updateDeleteBookAfter(bookId)
    }

    /**
     * Picks one of four DAO queries: an empty keyword gives a plain listing rather than a search,
     * and a null notebook means all notebooks rather than a filter on notebook.guid.
     */
    fun queryNotes(notebook: Notebook?, sort: String, keyword: String): LiveData<List<Note>> {
        if (keyword.isNullOrEmpty()) {
            return if (notebook == null) {
                mNoteDao.getAllNotesLD(sort)
            } else {
                mNoteDao.getNotesLD(notebook.guid, sort)
            }
        }
        return if (notebook == null) {
            mNoteDao.getAllSearchNotesLD(sort, keyword)
        } else {
            mNoteDao.getSearchNotesLD(notebook.guid, sort, keyword)
        }
    }

    /**
     * The timestamp is set before the branch, so it is applied in both the delete and the save
     * path.
     */
    fun saveNote(note: Note) {
        note.updateTime = System.currentTimeMillis()
        // A note never uploaded (status 1) is deleted; any other is kept with status 3 until the
        // deletion is uploaded.
        if (note.status == 1) {
            mNoteDao.deleteNote(note)
        } else {
            note.status = 3
            mNoteDao.saveNote(note)
        }
    }

    fun updateSummary(note: Note) {
        mNoteDao.updateNoteTag(note.guid, note.title, note.updateTime, note.status)
    }

    fun updateContent(note: Note) {
        mNoteDao.updateNoteSync(
            note.guid,
            note.status,
            note.contentStatus,
            note.updateTime,
            note.contentUpdateTime,
            note.content,
        )
    }

    fun updateNote(note: Note) {
        mNoteDao.updateNoteContent(
            note.guid,
            note.notebookId,
            note.title,
            note.tagGuids,
            note.updateTime,
            note.status,
        )
    }

    fun deleteNotebookNotes(notebooks: List<Notebook>) {
        val ids = notebooks.map { it.guid }
        deleteNotebooks(ids)
    }

    /**
     * Each list is checked on its own, so a call with only deletions or only updates makes just
     * one DAO call, and two empty lists make none.
     */
    fun applyServerChanges(deleteIds: List<String>, updateIds: List<String>) {
        if (deleteIds.isNotEmpty()) {
            mNoteDao.deleteNotesByIds(deleteIds)
        }
        if (updateIds.isNotEmpty()) {
            mNoteDao.markNotesDeleted(updateIds)
        }
    }

    fun observeNoteCount(): LiveData<Int> {
        return mNoteDao.getAllCountLD()
    }

    fun restoreToServer(bookIds: List<String>) {
        if (bookIds.isEmpty()) {
            return
        }
        // forEachChunk hands out half-open from/to ranges over the list size, which match subList,
        // so each DAO call gets one slice of the ids.
        ChunkIterator.forEachChunk(bookIds.size) { from, to ->
            mNoteDao.restoreToServer(bookIds.subList(from, to))
        }
    }

    fun getUploadNotes(): List<Note> {
        return mNoteDao.getUploadNotes()
    }

    /**
     * A null or empty title is replaced with the localized no-title string before the whole note
     * is written, so the row gets that text instead of a blank title.
     */
    fun saveNoteTitled(note: Note) {
        if (note.title.isNullOrEmpty()) {
            note.title = getContext().getString(R.string.note_no_title)
        }
        mNoteDao.updateNote(note)
    }

    fun saveNotes(notes: List<Note>) {
        if (notes.isEmpty()) {
            return
        }
        ChunkIterator.forEachChunk(notes.size) { from, to ->
            mNoteDao.insertNotes(notes.subList(from, to))
        }
    }

    fun getFirstNote(): Note? {
        return mNoteDao.getFirstNote()
    }

    fun getNotesByIds(ids: List<String>): List<Note> {
        return mNoteDao.getNotesByIds(ids)
    }

    fun restoreToDb(bookIds: List<String>) {
        if (bookIds.isEmpty()) {
            return
        }
        ChunkIterator.forEachChunk(bookIds.size) { from, to ->
            mNoteDao.restoreToDb(bookIds.subList(from, to))
        }
    }

    /**
     * Gathers the notes bound to every given tag, so a note bound to several of them is fetched
     * once per tag. Notes with status 1 or 3 keep their status, and all the others are set to
     * status 2 in one DAO call.
     */
    fun restoreTags(needRestoreTagIds: List<String>) {
        if (needRestoreTagIds.isEmpty()) {
            return
        }
        val notes = mutableListOf<Note>()
        needRestoreTagIds.forEach {
            notes.addAll(mNoteDao.getNotesByTag(it))
        }
        val restoreNoteIds = mutableListOf<String>()
        notes.toList().forEach {
            if (it.status != 1 && it.status != 3) {
                restoreNoteIds.add(it.guid)
            }
        }
        if (restoreNoteIds.isNotEmpty()) {
            mNoteDao.updateNoteStatus(restoreNoteIds, 2)
        }
    }

    fun deleteNotes(notes: List<Note>) {
        if (notes.isEmpty()) {
            return
        }
        ChunkIterator.forEachChunk(notes.size) { from, to ->
            mNoteDao.updateNotes(notes.subList(from, to))
        }
    }

    fun removeTag(tag: Tag) {
        removeTags(listOf(tag))
    }

    fun removeTags(tags: List<Tag>) {
        if (tags.isEmpty()) {
            return
        }
        // Each tag's notes are edited in memory and then saved as one batch for that tag, so the
        // DAO calls follow the order of the tags list.
        for (tag in tags) {
            val bindNotes = mNoteDao.getNotesByTag(tag.guid)
            bindNotes.forEach { note ->
                note.tagGuids = if (note.tagGuids!!.indexOf(tag.guid) != 0) {
                    note.tagGuids!!.replace(",${tag.guid}", "")
                } else if (note.tagGuids!!.length == tag.guid.length){
                    note.tagGuids!!.replace(tag.guid, "")
                }else{
                    note.tagGuids!!.replace("${tag.guid},", "")
                }
                note.updateTime = System.currentTimeMillis()
                // Only status 0 moves to 2. Notes at any other status keep it, though they still
                // get the new tag list and time.
                if (note.status == 0) {
                    note.status = 2
                }
            }
            mNoteDao.saveNotes(bindNotes)

        }
    }

    fun deleteNotebooks(notebookIds: List<String>) {
        if (notebookIds.isEmpty()) {
            return
        }
        mNoteDao.deleteByNotebookIds(notebookIds)
    }

    fun markBookStatus(bookId: String, status: Int) {
        mNoteDao.deleteByNotebookAndStatus(bookId, status)
    }

    fun deleteNote(id: String) {
        mNoteDao.deleteByNotebook(id)
    }

    companion object {
        /**
         * Java callers see this getter as instance(), and the next function gives them
         * getInstance() as well. Both return the same repository, built once through Kotlin's
         * default synchronized lazy.
         */
        @get:JvmName("instance")
        val instance by lazy {
            NoteRepository()
        }

        fun getInstance() = instance
    }
}
