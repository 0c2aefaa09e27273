/*
 * Drives the note editor through the Notes tab of a launched MainActivity and checks what
 * NoteRepository and TagRepository hold afterwards. Each test signs in first. openSyncedNote seeds
 * note n1 with status 0, launches the app and opens n1 through openNote, which goes through the
 * all-notes list built by NoteListTest.openAllNotes. Stored notes are read only after the test
 * leaves the editor with onBackPressed followed by Program.idle. fromMenu fires a toolbar item and
 * returns the page fragment it opened. The expected statuses are 1 for a new note, 2 for a changed
 * synced note and 3 for a deletion waiting for upload.
 */
package org.zalrivan.morningdew.note;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.Note;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.note.datasource.TagRepository;

/** The editor creates a note, opens and changes a stored one, deletes one; tags it. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {

    @After
    public void close() {
        Program.closeAll();
    }

    @Test
    public void newNoteFromTheTabIsStoredWithItsTitleInTheDefaultNotebook() throws Exception {
        Program.signIn();
        MainActivity main = Program.tab(Program.launch(), R.id.item_note);
        NoteFragment tab = Program.fragment(main, NoteFragment.class);
        // The floating button opens CreateNoteFragment, and Program.idle lets that transaction run
        // before the fragment is looked up.
        tab.requireView().findViewById(R.id.fab_edit_note).performClick();
        Program.idle();
        CreateNoteFragment editor = Program.fragment(main, CreateNoteFragment.class);
        assertNotNull(editor);
        // A new note starts in the default notebook, which is shown by its title.
        assertEquals("My notes", ((TextView) editor.requireView().findViewById(R.id.tv_notebook_title)).getText().toString());
        ((EditText) editor.requireView().findViewById(R.id.et_note_title)).setText("  Grace  ");
        // Backing out saves the note: the title typed with spaces on both sides, "  Grace  ", is
        // expected to be stored as "Grace".
        main.onBackPressed();
        Program.idle();

        Note stored = NoteRepository.Companion.getInstance().getFirstNote();
        assertEquals("Grace", stored.getTitle());
        // The guid of the default notebook the signed-in account has.
        assertEquals("book-default", stored.getNotebookId());
        assertEquals(1, stored.getStatus());
    }

    /** A note the server already has (n1, "Morning"), opened from the Notes tab of the launched program. */
    private static EditNoteFragment openSyncedNote() throws Exception {
        // Created at 1000 and updated at 2000; status 0 marks it as a note the server already
        // holds.
        Note synced = NotebooksTest.note("n1", "book-default", "Morning", 1000, 2000);
        synced.setStatus(0);
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(synced));
        // Launches a new MainActivity, and callers get it back through the editor's
        // requireActivity.
        return openNote(Program.tab(Program.launch(), R.id.item_note));
    }

    /** The page the editor's toolbar menu item opens. */
    private static <T extends androidx.fragment.app.Fragment> T fromMenu(EditNoteFragment editor, int item, Class<T> page) {
        Toolbar toolbar = editor.requireView().findViewById(R.id.toolbar);
        // performIdentifierAction runs the item's handler as a tap would, without opening any menu
        // on screen.
        toolbar.getMenu().performIdentifierAction(item, 0);
        Program.idle();
        return Program.fragment(editor.requireActivity(), page);
    }

    static EditNoteFragment openNote(MainActivity main) throws Exception {
        NoteListFragment notes = NoteListTest.openAllNotes(main);
        RecyclerView list = notes.requireView().findViewById(R.id.rv_list);
        // Waits until the list has loaded n1, the only note, before tapping its row.
        Program.until(() -> Program.count(list) == 1);
        Program.row(list, 0).findViewById(R.id.main_content).performClick();
        Program.idle();
        return Program.fragment(main, EditNoteFragment.class);
    }

    @Test
    public void storedNoteOpensWithItsTitleAndKeepsTheChangedTitle() throws Exception {
        Program.signIn();
        EditNoteFragment editor = openSyncedNote();
        MainActivity main = (MainActivity) editor.requireActivity();
        EditText title = editor.requireView().findViewById(R.id.et_note_title);
        assertEquals("Morning", title.getText().toString());

        // The trailing space checks the trim on save: "Morning prayer " is expected to be stored
        // as "Morning prayer".
        title.setText("Morning prayer ");
        main.onBackPressed();
        Program.idle();
        Note stored = NoteRepository.Companion.getInstance().getNote("n1");
        assertEquals("Morning prayer", stored.getTitle());
        // a synced note that changed waits for upload
        assertEquals(2, stored.getStatus());
    }

    @Test
    public void deletingFromTheEditorHidesTheNoteAndKeepsItForUpload() throws Exception {
        Program.signIn();
        EditNoteFragment editor = openSyncedNote();
        Toolbar toolbar = editor.requireView().findViewById(R.id.toolbar);
        // The delete item asks for confirmation in a MaterialDialog, which the next line confirms
        // through its positive button.
        toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        Program.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Program.idle();

        // getFirstNote no longer sees n1, yet getUploadNotes still holds it with status 3, so the
        // deletion can still be sent.
        assertNull(NoteRepository.Companion.getInstance().getFirstNote());
        assertEquals(1, NoteRepository.Companion.getInstance().getUploadNotes().size());
        assertEquals(3, NoteRepository.Companion.getInstance().getUploadNotes().get(0).getStatus());
    }

    @Test
    public void movingANoteStoresItsNewNotebook() throws Exception {
        Program.signIn();
        // A second notebook beside the default one, so the move page lists two rows.
        org.zalrivan.morningdew.entity.Notebook psalms =
                org.zalrivan.morningdew.note.datasource.NotebookRepository.Companion.getInstance().createNotebook("Psalms", "f44336");
        EditNoteFragment editor = openSyncedNote();
        MainActivity main = (MainActivity) editor.requireActivity();
        MoveNoteFragment move = fromMenu(editor, R.id.ll_notebook, MoveNoteFragment.class);
        RecyclerView books = move.requireView().findViewById(R.id.rv_list);
        // The default notebook and Psalms; the later assertion on Psalms's guid shows that row 1
        // is Psalms.
        Program.until(() -> Program.count(books) == 2);
        Program.row(books, 1).performClick();
        Program.idle();
        // Backing out of the editor stores the move, and the status becomes 2 as it does for any
        // other change to a synced note.
        main.onBackPressed();
        Program.idle();

        Note stored = NoteRepository.Companion.getInstance().getNote("n1");
        assertEquals(psalms.getGuid(), stored.getNotebookId());
        assertEquals(2, stored.getStatus());
    }

    @Test
    public void taggingANoteStoresTheChosenTag() throws Exception {
        Program.signIn();
        // Tag t1, Hope, is inserted with order 1 and status 0 before the editor opens.
        MyTagTest.tag("t1", "Hope", 1, 0);
        EditNoteFragment editor = openSyncedNote();
        MainActivity main = (MainActivity) editor.requireActivity();
        TagFragment tags = fromMenu(editor, R.id.tag, TagFragment.class);
        RecyclerView list = tags.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(list) >= 1);
        // Two rows for one stored tag: row 0 is Hope, and the other is the add row that the next
        // test uses when no tag exists.
        assertEquals(2, Program.count(list));
        Program.row(list, 0).findViewById(R.id.cb_check).performClick();
        // The ensure button applies the checked tags to the editor's note.
        tags.requireView().findViewById(R.id.tv_ensure).performClick();
        Program.idle();
        // Before any save, the editor's note in memory already carries t1; the stored copy is
        // checked after backing out.
        assertEquals("t1", editor.getNote().getTagGuids());

        main.onBackPressed();
        Program.idle();
        assertEquals("t1", NoteRepository.Companion.getInstance().getNote("n1").getTagGuids());
    }

    @Test
    public void aTagCreatedInThePickerIsStoredAndTheEmptyAddRowIsNot() throws Exception {
        Program.signIn();
        EditNoteFragment editor = openSyncedNote();
        MainActivity main = (MainActivity) editor.requireActivity();
        TagFragment tags = fromMenu(editor, R.id.tag, TagFragment.class);
        RecyclerView list = tags.requireView().findViewById(R.id.rv_list);
        // With no stored tag, only the add row is listed.
        Program.until(() -> Program.count(list) == 1);

        // the add row: tap +, type, and leave the field (the ensure button takes the focus first)
        Program.row(list, 0).findViewById(R.id.iv_add).performClick();
        ((EditText) Program.row(list, 0).findViewById(R.id.et_tag)).setText("Grace");
        tags.requireView().findViewById(R.id.tv_ensure).performClick();
        Program.idle();
        // The first ensure tap stores the typed tag Grace.
        assertEquals(Arrays.asList("Grace"), tagTitles());

        // A second ensure tap closes the picker, and the add row left behind, now empty, is not
        // stored as a tag.
        tags.requireView().findViewById(R.id.tv_ensure).performClick();
        Program.idle();
        assertNull(Program.fragment(main, TagFragment.class));
        assertEquals(Arrays.asList("Grace"), tagTitles());
    }

    private static java.util.List<String> tagTitles() {
        // Titles of every tag in the repository, in the order getAllTags returns them.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (org.zalrivan.morningdew.entity.Tag tag : TagRepository.Companion.getInstance().getAllTags()) {
            titles.add(tag.getTitle());
        }
        return titles;
    }
}
