/*
 * Tests the notebook screens end to end: creating a notebook from the Note tab's add button,
 * numbering a repeated title, and renaming and then deleting a notebook from its note list through
 * the settings screen. stored(title) scans all notebooks the repository returns and gives the
 * first whose title matches exactly, or null, and is used to check what the repository kept after
 * each screen action. openBook waits for the tab's grid to show three rows and clicks the third,
 * which in the rename test is the added notebook. The program is closed after each test.
 */
package org.zalrivan.morningdew.note;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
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
import org.zalrivan.morningdew.entity.Notebook;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.note.datasource.NotebookRepository;

/** A notebook is created from the Note tab, renamed and deleted from its note list. */
@RunWith(RobolectricTestRunner.class)
public class NotebookEditTest {

    @After
    public void close() {
        Program.closeAll();
    }

    /**
     * The match is exact and case-sensitive; the first match wins, and null means no stored
     * notebook has that title.
     */
    static Notebook stored(String title) {
        for (Notebook book : NotebookRepository.Companion.getInstance().getAllNotebooks()) {
            if (book.getTitle().equals(title)) {
                return book;
            }
        }
        return null;
    }

    @Test
    public void addButtonCreatesANotebookWithTheTypedTitle() throws Exception {
        Program.signIn();
        MainActivity main = Program.tab(Program.launch(), R.id.item_note);
        NoteFragment tab = Program.fragment(main, NoteFragment.class);
        tab.requireView().findViewById(R.id.iv_note_add).performClick();
        Program.idle();
        CreateBookFragment create = Program.fragment(main, CreateBookFragment.class);
        // The delete button is hidden on the create screen, since nothing exists yet to delete.
        assertFalse("a new notebook has nothing to delete", Program.shown(create.requireView(), R.id.btn_delete));
        ((EditText) create.requireView().findViewById(R.id.et_book_name)).setText(" Psalms ");
        // The typed title is " Psalms " but the lookup below finds "Psalms", so the title is
        // stored trimmed.
        create.requireView().findViewById(R.id.tv_complete).performClick();
        Program.idle();
        Notebook book = stored("Psalms");
        // A notebook created from the screen has status 1, unlike the rename test, which sets 0
        // itself.
        assertEquals(1, book.getStatus());
        RecyclerView grid = tab.requireView().findViewById(R.id.rv_list);
        // With no notes stored, the grid settles at two rows once the new notebook is added.
        Program.until(() -> Program.count(grid) == 2);
    }

    @Test
    public void sameTitleGetsTheNextFreeNumber() throws Exception {
        Program.signIn();
        NotebookRepository books = NotebookRepository.Companion.getInstance();
        // The first notebook keeps the title; each further one with the same title gets the next
        // free number in brackets, so (1), then (2).
        assertEquals("Psalms", books.createNotebook("Psalms", "f44336").getTitle());
        assertEquals("Psalms(1)", books.createNotebook("Psalms", "f44336").getTitle());
        assertEquals("Psalms(2)", books.createNotebook("Psalms", "f44336").getTitle());
    }

    static NoteListFragment openBook(MainActivity main) throws Exception {
        NoteFragment tab = Program.fragment(main, NoteFragment.class);
        RecyclerView grid = tab.requireView().findViewById(R.id.rv_list);
        // Waits for all three rows before clicking, since a click on a row not yet bound would
        // miss; index 2 is the third row.
        Program.until(() -> Program.count(grid) == 3);
        Program.row(grid, 2).performClick();
        Program.idle();
        return Program.fragment(main, NoteListFragment.class);
    }

    @Test
    public void settingRenamesAndDeletesTheNotebookWithItsNotes() throws Exception {
        Program.signIn();
        Notebook psalms = NotebookRepository.Companion.getInstance().createNotebook("Psalms", "f44336");
        // Status 0 is set on the notebook and, below, on its note, so both count as already
        // synced, the case where deletion only marks them as deleted.
        psalms.setStatus(0);
        NotebookRepository.Companion.getInstance().saveNotebook(psalms);
        org.zalrivan.morningdew.entity.Note note = NotebooksTest.note("n1", psalms.getGuid(), "Morning", 1, 2);
        note.setStatus(0);
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(note));
        MainActivity main = Program.tab(Program.launch(), R.id.item_note);
        NoteListFragment list = openBook(main);
        Toolbar toolbar = list.requireView().findViewById(R.id.toolbar);

        Thread.sleep(1100); // the app takes one guarded tap a second
        toolbar.getMenu().performIdentifierAction(R.id.action_book_setting, 0);
        Program.idle();
        SettingBookFragment setting = Program.fragment(main, SettingBookFragment.class);
        ((EditText) setting.requireView().findViewById(R.id.et_book_name)).setText("Psalms of David");
        setting.requireView().findViewById(R.id.tv_complete).performClick();
        Program.idle();
        // The renamed notebook keeps its guid, so renaming changes the title on the same record.
        assertEquals(psalms.getGuid(), stored("Psalms of David").getGuid());

        Thread.sleep(1100); // the app takes one guarded tap a second
        toolbar.getMenu().performIdentifierAction(R.id.action_book_setting, 0);
        Program.idle();
        setting = Program.fragment(main, SettingBookFragment.class);
        // Delete opens a MaterialDialog; the deletion happens only after its positive button is
        // clicked.
        setting.requireView().findViewById(R.id.btn_delete).performClick();
        Program.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // the notebook and its synced note stay stored as deleted until the next upload
        Program.until(() -> stored("Psalms of David") == null
                && NoteRepository.Companion.getInstance().getNote("n1").getDeleteStatus() == 1);
        // n1 is still stored, marked as deleted, yet getFirstNote gives null, so notes marked
        // deleted are not returned.
        assertNull(NoteRepository.Companion.getInstance().getFirstNote());
    }
}
