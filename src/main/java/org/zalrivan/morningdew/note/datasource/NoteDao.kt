/*
 * Declares the note storage contract that the repositories call: LiveData reads that observers can
 * watch, plain synchronous reads and writes, and status and sync updates. Many members default
 * userId to UserContext.getInstance().userId. Kotlin evaluates that expression on each call that
 * omits the argument, so the query uses whichever user is current at that moment. getNotesByTag,
 * getNotesByIds, getNoteById and the list write methods take no user id at all.
 */
package org.zalrivan.morningdew.note.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.user.dataSource.UserContext

interface NoteDao {

    /**
     * The LiveData readers hand back an observable holder rather than a list, and sort is passed
     * through as a plain string.
     */
    fun getAllNotesLD(sort: String, userId: String = UserContext.getInstance().userId): LiveData<List<Note>>

    fun getNotesLD(bookId: String, sort: String, userId: String = UserContext.getInstance().userId): LiveData<List<Note>>

    fun getAllSearchNotesLD(sort: String, keyword: String, userId: String = UserContext.getInstance().userId): LiveData<List<Note>>

    fun getSearchNotesLD(bookId: String, sort: String, keyword: String, userId: String = UserContext.getInstance().userId): LiveData<List<Note>>

    fun insertNotes(list: List<Note>)

    fun updateNotes(list: List<Note>)

    fun saveNotes(list: List<Note>)

    fun deleteNotesByIds(ids: List<String>)

    fun markNotesDeleted(ids: List<String>)

    fun getAllCountLD(userId: String = UserContext.getInstance().userId): LiveData<Int>

    fun deleteByNotebook(bookId: String, userId: String = UserContext.getInstance().userId)

    fun deleteByNotebookAndStatus(bookId: String, status: Int, userId: String = UserContext.getInstance().userId)

    /**
     * The Note? type lets the observed value be null, unlike getNotesByIds, which returns a
     * non-null list.
     */
    fun getNoteLDById(id: String, userId: String = UserContext.getInstance().userId): LiveData<Note?>

    fun getNotesByTag(tag: String): List<Note>

    fun restoreToServer(notes: List<String>, userId: String = UserContext.getInstance().userId)

    fun getUploadNotes(userId: String = UserContext.getInstance().userId): List<Note>

    fun updateNote(note: Note)

    /**
     * tagIds is the only nullable argument, so a caller can clear tags while also writing the
     * title, book, time and status in one call.
     */
    fun updateNoteContent(
        noteId: String,
        bookId: String,
        title: String,
        tagIds: String?,
        updateTime: Long,
        status: Int
    )

    fun updateNoteStatus(noteIds: List<String>, status: Int)

    fun saveNote(note: Note)

    fun deleteNote(note: Note)

    fun restoreToDb(notes: List<String>, userId: String = UserContext.getInstance().userId)

    fun deleteByNotebookIds(ids: List<String>, userId: String = UserContext.getInstance().userId)

    fun getNotesByIds(ids: List<String>): List<Note>

    fun updateNoteTag(noteId: String, tagId: String, updateTime: Long, status: Int)

    /**
     * time defaults to System.currentTimeMillis(), evaluated at the call, so callers get the
     * current moment unless they pass their own value.
     */
    fun updateDeleteBookAfter(bookId: String, time: Long = System.currentTimeMillis(), userId: String = UserContext.getInstance().userId)

    /**
     * Writes the content together with both status codes and both times.
     */
    fun updateNoteSync(
        noteId: String,
        status: Int,
        syncFlag: Int,
        serverTime: Long,
        updateTime: Long,
        content: String?
    )


    fun getFirstNote(userId: String = UserContext.getInstance().userId): Note?

    fun getNoteById(noteId: String): Note?
}
