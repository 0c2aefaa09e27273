/*
 * Holds the LiveData streams a note screen observes, taken from the notebook, note and tag
 * repositories. The notebook list and note count are fetched on first read and then cached, while
 * tags are fetched when the view model is created. The single note, the notebook and the note list
 * stay null until the matching load call. Each load or reload swaps in whatever the repository
 * returns, so observers must read the getter again afterwards.
 */
package org.zalrivan.morningdew.note.datasource

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.entity.Tag

class NoteViewModel : ViewModel() {
    private val notebookRepository by lazy {
        NotebookRepository.getInstance()
    }
    private val noteRepository by lazy {
        NoteRepository.instance
    }
    private val tagRepository by lazy {
        TagRepository.getInstance()
    }

    private var notebooksData: LiveData<List<Notebook>>? = null
    private var noteCountData: LiveData<Int>? = null
    private var notes: LiveData<List<Note>>? = null
    private var tagsData: LiveData<List<Tag>> = tagRepository.getAllTagsLiveData()
    private var note: LiveData<Note?>? = null
    private var notebook: LiveData<Notebook?>? = null

    /**
     * Fetched on first read; later reads return the cached object until reload() replaces it.
     */
    val noteCount: LiveData<Int> get() {
        if (noteCountData == null) {
            noteCountData = notebookRepository.getNoteCountLiveData()
        }
        return noteCountData!!
    }

    fun getNote(): LiveData<Note?>? {
        return note
    }

    fun getNotebook(): LiveData<Notebook?>? {
        return notebook
    }

    val notebooks: LiveData<List<Notebook>> get() {
        if (notebooksData == null) {
            notebooksData = notebookRepository.getAllNotebooksLiveData()
        }
        return notebooksData!!
    }

    fun getNotes(): LiveData<List<Note>>? {
        return notes
    }

    val tags: LiveData<List<Tag>> get() {
        return this.tagsData
    }

    /**
     * Each call replaces the stored stream, so getNote() afterwards returns the one for this id.
     */
    fun loadNote(id: String): LiveData<Note?> {
        note = noteRepository.observeNote(id)
        return note!!
    }

    fun loadNotebook(id: String): LiveData<Notebook?> {
        notebook = NotebookRepository.getInstance().getNotebookLiveById(id)
        return notebook!!
    }

    /**
     * Nothing is returned, so callers read getNotes() after this call; observers of the earlier
     * list stay on the earlier query.
     */
    fun loadNotes(notebook: Notebook?, sort: String, keyword: String) {
        notes = noteRepository.queryNotes(notebook, sort, keyword)
    }

    /**
     * Replaces both cached streams with what the repository returns now. Observers attached to the
     * earlier objects stay on those until they read the properties again.
     */
    fun reload() {
        notebooksData = notebookRepository.getAllNotebooksLiveData()
        noteCountData = notebookRepository.getNoteCountLiveData()
    }

    fun reloadTags() {
        tagsData = tagRepository.getAllTagsLiveData()
    }
}
