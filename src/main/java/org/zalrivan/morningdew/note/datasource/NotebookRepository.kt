/*
 * Wraps the notebook data source and keeps NoteRepository in step, so that notes follow changes to
 * their notebook. The singleton is built lazily, and its database, data source (db.noteTagDao) and
 * NoteRepository are each resolved on first use. Titles pass through uniqueTitle before being
 * written, and a title longer than the max_notebook_name_length resource is rejected. Bulk inserts
 * and deletes go through ChunkIterator.forEachChunk, so each data source call receives a sublist
 * rather than the whole list.
 */
package org.zalrivan.morningdew.note.datasource

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.AppExecutors
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.generateUniqueToken
import org.zalrivan.morningdew.util.getAppContext as getContext
import org.zalrivan.morningdew.storage.AppDatabase
import org.zalrivan.morningdew.util.ChunkIterator
import titles.TitleHelper

class NotebookRepository {
    private val db: AppDatabase by lazy {
        AppDatabase.getDatabase(App.getInstance())
    }
    private val mNotebookDao: NotebookDataSource by lazy {
        db.noteTagDao
    }
    private val mNoteRepository: NoteRepository by lazy {
        NoteRepository.getInstance()
    }

    companion object {

        @get:JvmName("instance")
        val instance by
            lazy { NotebookRepository() }

        fun getInstance() = instance
    }

    /**
     * Fetches notebooks with related titles. If TitleHelper.indexOfNotebook gives an index other
     * than -1 for this notebook among them, nextTitle derives a new title from those titles;
     * otherwise the title is kept.
     */
    private fun uniqueTitle(book: Notebook): String {
        val relatedNotebooks = mNotebookDao.getRelatedTitle(book.title)
        return if (TitleHelper.indexOfNotebook(relatedNotebooks, book) != -1) {
            TitleHelper.nextTitle(relatedNotebooks.map { it.title }, book.title)
        }else {
            book.title
        }
    }

    /**
     * Order is the current max order plus one; for example, a max of 4 gives 5. Returns null
     * without inserting when the final title is too long, otherwise inserts and returns the
     * notebook.
     */
    fun createNotebook(title: String, color: String): Notebook? {
        val now = System.currentTimeMillis()
        var notebook: Notebook? = Notebook(
            generateUniqueToken(), title, color,
            now, now, mNotebookDao.getMaxOrder() + 1, false
        )
        // The length limit is tested against the title as stored, after uniqueTitle may have
        // changed it.
        notebook!!.title = uniqueTitle(notebook)

        if (notebook.title.length > getContext().resources.getInteger(R.integer.max_notebook_name_length)) {
            notebook = null
        } else {
            mNotebookDao.insert(notebook)
        }
        return notebook
    }

    fun removeNotebookAsync(notebook: Notebook) {
        // Runs on the disk IO executor, so this method returns before anything is written.
        AppExecutors.getInstance().diskIO().execute {
            // Status 1 is removed outright; any other status is saved again as status 3
            if (notebook.status == 1) {
                mNotebookDao.delete(notebook)
                // After the row is removed, the notebook guid is handed to
                // NoteRepository.deleteNote.
                mNoteRepository.deleteNote(notebook.guid)
            } else {
                notebook.updateTime = System.currentTimeMillis()
                notebook.status = 3
                // The row is written back rather than deleted, and the repository is then asked to
                // mark and clear the notes under this guid.
                mNotebookDao.insert(notebook)
                mNoteRepository.markBookStatus(notebook.guid, 1)
                mNoteRepository.clearBook(notebook.guid)
            }
        }
    }

    fun deleteNotebooks(notebooks: List<Notebook>) {
        if (notebooks.isEmpty()) return
        // Each chunk deletes its notebooks first and then passes the same start and end bounds to
        // deleteNotebookNotes.
        ChunkIterator.forEachChunk(notebooks.size) { start, endExclusive ->
            mNotebookDao.deleteAll(notebooks.subList(start, endExclusive))
            mNoteRepository.deleteNotebookNotes(notebooks.subList(start, endExclusive))
        }
    }

    fun getNoteCountLiveData() = mNoteRepository.observeNoteCount()

    /**
     * The !! throws NullPointerException when no default notebook exists; createDefaultNotebook is
     * what inserts one.
     */
    fun getFirstNotebook() = mNotebookDao.getDefaultNotebook()!!

    fun getNotebookById(notebookId: String) = mNotebookDao.getNotebookById(notebookId)

    fun getNotebookLiveById(id: String) = mNotebookDao.getNotebookLDById(id)

    fun getAllNotebooks() = mNotebookDao.getNotebooks()

    fun getNotebooksByIds(ids: List<String>) = mNotebookDao.getNotebooksByIds(ids)

    fun getAllNotebooksLiveData() = mNotebookDao.getNotebooksLD()

    fun getUploadNotebooks() = mNotebookDao.getUploadNotebooks()

    fun insertNotebooks(notebooks: List<Notebook>) {
        if (notebooks.isEmpty()) return
        ChunkIterator.forEachChunk(notebooks.size) { start, endExclusive ->
            mNotebookDao.insertAll(notebooks.subList(start, endExclusive))
        }
    }

    fun createDefaultNotebook(id: String) {
        // Inserts only when no default exists, so a repeated call with a different id keeps the
        // first one. The new default has times 0, order 0 and status 0.
        if (mNotebookDao.getDefaultNotebook() == null) {
            val defaultBookTitle = getContext().getString(R.string.note_default_notebook)
            val notebook = Notebook(id, defaultBookTitle, "959595", 0L, 0L, 0, isDefault = true, status = 0)
            mNotebookDao.insert(notebook)
        }
    }

    fun updateNotebooks(notebooks: List<Notebook>) {
        mNotebookDao.updateAll(notebooks)
    }

    /**
     * The time stamp, the status change from 0 to 2 and the new title all land on the object
     * before the length check. A rejected save therefore returns false with those changes still in
     * place, but nothing is written.
     */
    fun saveNotebook(notebook: Notebook): Boolean {
        notebook.updateTime = System.currentTimeMillis()
        if (notebook.status == 0) {
            notebook.status = 2
        }
        notebook.title = uniqueTitle(notebook)
        return if (notebook.title.length > getContext().resources.getInteger(R.integer.max_notebook_name_length)) {
            false
        } else {
            mNotebookDao.update(notebook)
            true
        }
    }


    /**
     * Ids in deleteIds remove the notebooks and, through NoteRepository.deleteNotebooks, their
     * notes; ids in updateIds go to updateUploadAfter. An empty list is skipped.
     */
    fun applyChanges(deleteIds: List<String>, updateIds: List<String>) {
        if (deleteIds.isNotEmpty()) {
            mNotebookDao.deleteByIds(deleteIds)
            mNoteRepository.deleteNotebooks(deleteIds)
        }
        if (updateIds.isNotEmpty()) {
            mNotebookDao.updateUploadAfter(updateIds)
        }
    }
}
