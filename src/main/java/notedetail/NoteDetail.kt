package notedetail

import android.content.Context
import androidx.fragment.app.FragmentActivity
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.note.BaseEditNoteFragment
import org.zalrivan.morningdew.note.CreateNoteFragment
import org.zalrivan.morningdew.note.EditNoteFragment
import org.zalrivan.morningdew.note.datasource.NotebookRepository

/**
 * The note pane: on a pad the editor sits in NoteFragment's fl_note_detail beside the lists; on a
 * phone it is pushed over the current screen.
 */
private fun Context.detailFragment(): BaseEditNoteFragment? {
    return (this as? FragmentActivity)?.supportFragmentManager
        ?.findFragmentById(R.id.fl_note_detail) as? BaseEditNoteFragment
}

private fun Context.showInDetailPane(fragment: BaseEditNoteFragment) {
    (this as? FragmentActivity)?.supportFragmentManager?.beginTransaction()
        ?.replace(R.id.fl_note_detail, fragment)
        ?.commitAllowingStateLoss()
}

/**
 * Opens the note in the editor. A note without a guid shows the empty editor; showEmpty keeps it
 * hidden behind the "no note" view.
 */
fun Context.showNoteDetail(note: Note, notebook: Notebook? = null, keyword: String? = "", showEmpty: Boolean = false) {
    val book = notebook ?: NotebookRepository.getInstance().getNotebookById(note.notebookId)
    if (!App.instance.isTablet()) {
        replaceFragmentIfActivity(EditNoteFragment.newInstance(book, note.guid, keyword))
        return
    }
    val current = detailFragment()
    if (current is EditNoteFragment) {
        current.showNote(book, note.guid, keyword, note.guid.isNotEmpty() || !showEmpty)
    } else {
        showInDetailPane(EditNoteFragment.newInstance(book, note.guid, keyword, false))
    }
}

/**
 * Ends editing in the note pane: pending changes of the open note are saved.
 */
fun Context.closeNoteDetail() {
    (detailFragment() as? EditNoteFragment)?.clearEditorFocus2()
}

/**
 * Guid of the note open in the note pane, or null when none is open.
 */
fun Context.currentNoteGuid(): String? {
    return detailFragment()?.note?.guid
}

/**
 * Opens a new note in the given notebook (the first notebook when none is given).
 */
fun Context.showCreateNote(notebook: Notebook? = null) {
    val book = notebook ?: NotebookRepository.getInstance().getFirstNotebook()
    if (App.instance.isTablet()) {
        showInDetailPane(CreateNoteFragment.newInstance(book))
    } else {
        replaceFragmentIfActivity(CreateNoteFragment.newInstance(book))
    }
}

/**
 * Runs before the create-notebook dialog opens: the note being edited is saved first.
 */
fun beforeCreateNotebook(context: Context) {
    context.closeNoteDetail()
}
