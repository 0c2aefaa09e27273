/*
 * Checks, on a tablet-sized screen, that tapping a notebook in the Note tab shows that notebook's
 * notes in a pane inside the same tab. Two notes are saved into the notebook "book-default" before
 * launch. The notebook list and then the note list each wait for a row count of 2 before the test
 * acts on them.
 */
package org.zalrivan.morningdew.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.note.datasource.NoteRepository;

/** On a tablet: the Note tab's notebook column, and a notebook's notes in the list pane beside it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-xhdpi")
public class TabletNotesTest {

    /**
     * Runs after each test so that no activity started through Program outlives it.
     */
    @After
    public void close() {
        Program.closeAll();
    }

    @Test
    public void aNotebookRowShowsItsNotesInTheListPane() throws Exception {
        Program.signIn();
        NoteRepository.Companion.getInstance().saveNotes(java.util.Arrays.asList(
                NotebooksTest.note("n1", "book-default", "Morning", 1, 2), NotebooksTest.note("n2", "book-default", "Evening", 3, 4)));

        NoteFragment tab = Program.tab(Program.launch(), R.id.item_note, NoteFragment.class);
        MainActivity main = (MainActivity) tab.requireActivity();
        RecyclerView books = tab.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(books) == 2);
        // The tap goes to the second of the two notebook rows, with a finger as a user would.
        Program.finger(Program.row(books, 1));

        NoteListFragment list = Program.fragment(main, NoteListFragment.class);
        // The note list's root view must sit directly in the tab's fl_note_list container, which
        // puts it beside the notebooks rather than on a screen of its own.
        assertEquals(tab.requireView().findViewById(R.id.fl_note_list), list.requireView().getParent());
        RecyclerView notes = list.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(notes) == 2);
        Program.layout(notes);
        List<String> shown = Program.texts(notes);
        assertTrue(shown.toString(), shown.contains("Morning") && shown.contains("Evening"));
        // The tab must still be showing after the tap, so no new screen covered it.
        assertTrue(Program.showing(tab));
    }
}
