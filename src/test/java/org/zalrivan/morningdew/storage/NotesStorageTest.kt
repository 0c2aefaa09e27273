/*
 * Robolectric tests that drive NoteRepository, NotebookRepository and TagRepository against a Room
 * database emptied before each test. They read results back both through direct getters and
 * through LiveData queries. Each LiveData read calls latest() on a query obtained after the
 * writes, so the query sees them. Asynchronous notebook removal is awaited with diskIdle before
 * checking.
 */
package org.zalrivan.morningdew.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.zalrivan.morningdew.AndroidStart
import org.zalrivan.morningdew.config.NoteSortType
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.note.datasource.NoteRepository
import org.zalrivan.morningdew.note.datasource.NotebookRepository
import org.zalrivan.morningdew.note.datasource.TagRepository

/** Notes, notebooks and tags as the note screens keep them (NoteViewModel, notebook and tag lists, note sync). */
@RunWith(RobolectricTestRunner::class)
class NotesStorageTest {
    /**
     * These are getters, so each access reads the repository instance anew and nothing is fetched
     * before start() has run providers().
     */
    private val notes get() = NoteRepository.instance
    private val notebooks get() = NotebookRepository.instance
    private val tags get() = TagRepository.instance

    @Before
    fun start() {
        // providers() runs before the tables are cleared. The clearing gives every test empty
        // tables, so the counts and orders asserted below start from nothing.
        AndroidStart.providers()
        offMain { AppDatabase.getDatabase(org.zalrivan.morningdew.app.App.instance).clearAllTables() }
    }

    @Test
    fun notebookNotesAndSearchAsTheNoteListShowsThem() {
        // The fixed guid is what getFirstNotebook is expected to return at the end, even though
        // "Work" is created after it.
        notebooks.createDefaultNotebook("default-book")
        // createNotebook returns a nullable notebook, and the !! makes a failed creation end the
        // test here.
        val work = notebooks.createNotebook("Work", "959595")!!
        // CreateNoteFragment and EditNoteFragment save through saveNoteTitled
        notes.saveNoteTitled(Note(guid = "n1", notebookId = work.guid, title = "Older", content = "plain words", createTime = 1, updateTime = 1))
        // n2 differs from n1 only in its later times (2 against 1), which decides the order
        // asserted next.
        notes.saveNoteTitled(Note(guid = "n2", notebookId = work.guid, title = "Newer", content = "hello there", createTime = 2, updateTime = 2))

        // The updated sort puts the higher updateTime first, so n2 (2) comes before n1 (1). An
        // empty search text keeps every note of the notebook.
        assertEquals(listOf("n2", "n1"), notes.queryNotes(work, NoteSortType.updated, "").latest()!!.map { it.guid })
        // A null notebook searches all notebooks, and "hello" matches only n2's content "hello
        // there".
        assertEquals(listOf("n2"), notes.queryNotes(null, NoteSortType.updated, "hello").latest()!!.map { it.guid })
        // The count is 2 because the default notebook holds no notes.
        assertEquals(2, notebooks.getNoteCountLiveData().latest())
        assertEquals(2, notebooks.getAllNotebooks().first { it.guid == work.guid }.count)
        assertEquals("default-book", notebooks.getFirstNotebook().guid)
    }

    @Test
    fun sortByCreationFollowsTheCreateTimeColumn() {
        val book = notebooks.createNotebook("Sorted", "959595")!!
        // Here the two notes are saved in one batch call rather than one by one through
        // saveNoteTitled.
        notes.saveNotes(listOf(
            Note(guid = "a", notebookId = book.guid, title = "a", createTime = 5, updateTime = 1),
            Note(guid = "b", notebookId = book.guid, title = "b", createTime = 1, updateTime = 5)))
        // With the creation sort, a (createTime 5) comes before b (1). With the default sort, b
        // (updateTime 5) comes before a (1), so the default follows updateTime, newest first.
        assertEquals(listOf("a", "b"), notes.queryNotes(book, NoteSortType.createTimeSort(), "").latest()!!.map { it.guid })
        assertEquals(listOf("b", "a"), notes.queryNotes(book, NoteSortType.defaultSort(), "").latest()!!.map { it.guid })
    }

    @Test
    fun notebookKeyIsGuidAndUserAndTitlesStayUnique() {
        val first = notebooks.createNotebook("Home", "959595")!!
        val second = notebooks.createNotebook("Home", "959595")!!
        // A second notebook with an existing title gets a numbered suffix instead of a duplicate
        // title.
        assertEquals("Home(1)", second.title)
        // the same guid under another user is another row
        notebooks.insertNotebooks(listOf(Notebook(first.guid, "Theirs", "959595", 0, 0, 9, false, userId = "someone-else")))
        // After the insert, the lookup by guid still returns the "Home" row.
        assertEquals("Home", notebooks.getNotebookById(first.guid)!!.title)
        // Three rows exist, yet only two are listed, so the other user's row is left out.
        assertEquals(2, notebooks.getAllNotebooks().size)
        // A 200-character title makes saveNotebook report failure.
        assertFalse(notebooks.saveNotebook(second.copy(title = "x".repeat(200))))
    }

    @Test
    fun syncFlagsOfNotebooksNotesAndTags() {
        // a synced notebook (status 0) becomes "changed" (2) when edited, and is uploaded until the server confirms
        val book = Notebook("synced", "Synced", "959595", 0, 0, 1, false, status = 0)
        notebooks.insertNotebooks(listOf(book))
        // Status 0 means synced, so there is nothing to upload yet.
        assertTrue(notebooks.getUploadNotebooks().isEmpty())
        assertTrue(notebooks.saveNotebook(book.copy(title = "Renamed")))
        assertEquals(listOf("synced"), notebooks.getUploadNotebooks().map { it.guid })
        // The second list names guids the server has confirmed, and it takes the notebook out of
        // the upload list.
        notebooks.applyChanges(emptyList(), listOf("synced"))
        assertTrue(notebooks.getUploadNotebooks().isEmpty())

        // a note that is not new is kept as deleted (3) so the deletion can be uploaded
        notes.saveNotes(listOf(Note(guid = "kept", notebookId = "synced", title = "k", status = 0, tagGuids = "t1,t2,t3")))
        // Removing a tag strips its guid from the note's tagGuids ("t1,t2,t3" becomes "t1,t3") and
        // marks the note changed (2).
        notes.removeTag(Tag("t2", "Two", 0, 0, 1))
        val tagged = notes.getNote("kept")!!
        assertEquals("t1,t3", tagged.tagGuids)
        assertEquals(2, tagged.status)
        // deleting (NoteListAdapter, BaseEditNoteFragment: saveNote): a synced note is kept as 3 for the upload,
        // a note never uploaded (1) goes at once
        notes.saveNote(tagged.copy(status = 0))
        assertEquals(3, notes.getNote("kept")!!.status)
        assertEquals(listOf("kept"), notes.getUploadNotes().map { it.guid })
        notes.saveNoteTitled(Note(guid = "fresh", notebookId = "synced", title = "f"))
        notes.saveNote(notes.getNote("fresh")!!)
        // The never-uploaded note is gone entirely, not kept as 3.
        assertNull(notes.getNote("fresh"))
        // "kept" still exists with status 3, but the list query hides deleted notes, so it is
        // empty.
        assertTrue(notes.queryNotes(null, NoteSortType.updated, "").latest()!!.isEmpty())

        // tags: new ones are uploaded, and removed ones disappear from the list
        tags.insertTags(listOf(Tag("t9", "Nine", 0, 0, tags.getTagCount() + 1)))
        assertTrue(tags.getUploadTags().any { it.guid == "t9" })
        // Only t9 is listed, since the tag passed to removeTag was never stored.
        assertEquals(listOf("t9"), tags.getAllTagsLiveData().latest()!!.map { it.guid })
    }

    @Test
    fun removingANewNotebookDeletesItsNotes() {
        val book = notebooks.createNotebook("Temp", "959595")!!
        notes.saveNoteTitled(Note(guid = "gone", notebookId = book.guid, title = "g"))
        // The removal is queued on the disk executor, so the checks below must wait for it first.
        notebooks.removeNotebookAsync(book)
        // Without this wait the notebook and its note could still be present when they are read.
        diskIdle()
        assertNull(notebooks.getNotebookById(book.guid))
        assertNull(notes.getNote("gone"))
    }
}
