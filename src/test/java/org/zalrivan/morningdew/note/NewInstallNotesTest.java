/*
 * Runs the app as on a first install against StandIns servers started inside the test, and waits
 * for the anonymous registration before using the Notes tab. The try-finally stops those servers
 * even when an assertion fails. The test writes a note from the Notes tab and waits until the My
 * notes count in the grid goes from 0 to 1. It then opens the note again from My notes and checks
 * that the editor does not show its no-note text.
 */
package org.zalrivan.morningdew.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.user.dataSource.UserContext;

/** On a new install: the start's anonymous account has its default notebook, where a new note goes and opens again. */
@RunWith(RobolectricTestRunner.class)
public class NewInstallNotesTest {

    @After
    public void close() {
        Program.closeAll();
    }

    /**
     * Forces a layout pass so that texts reads the rows as they are currently bound.
     */
    private static boolean shows(RecyclerView list, String text) {
        Program.layout(list);
        return Program.texts(list).contains(text);
    }

    @Test
    public void newInstallsNewNoteGoesToMyNotesAndOpensAgain() throws Exception {
        standin.StandIns standIns = standin.StandIns.start();
        try {
            Program.freshInstall();
            MainActivity main = Program.launchAsAndroid();
            // Waits for two things: the server has seen a registration, and the local user has
            // reached status 1.
            Program.until(() -> !standIns.getApi().getRegistrations().isEmpty()
                    && UserContext.Companion.getInstance().getUser().getUserStatus() == 1);
            NoteFragment tab = Program.tab(main, R.id.item_note, NoteFragment.class);
            RecyclerView grid = tab.requireView().findViewById(R.id.rv_list);
            // The count in the label is the number of notes in My notes, 0 on a new install.
            Program.until(() -> shows(grid, "My notes (0)"));

            Program.finger(tab.requireView().findViewById(R.id.fab_edit_note));
            CreateNoteFragment editor = Program.fragment(main, CreateNoteFragment.class);
            assertEquals("My notes", ((TextView) editor.requireView().findViewById(R.id.tv_notebook_title)).getText().toString());
            ((EditText) editor.requireView().findViewById(R.id.et_note_title)).setText("Grace");
            main.onBackPressed();
            // The label reading 1 shows that the note was saved into My notes.
            Program.until(() -> shows(grid, "My notes (1)"));

            // the saved note opens again from My notes, not under the no-notes text
            Program.finger(Program.row(grid, 1));
            RecyclerView notes = Program.fragment(main, NoteListFragment.class).requireView().findViewById(R.id.rv_list);
            Program.until(() -> Program.count(notes) == 1);
            Program.finger(Program.row(notes, 0).findViewById(R.id.main_content));
            // tv_no_note must stay hidden once the saved note has been opened.
            assertFalse(Program.shown(Program.fragment(main, EditNoteFragment.class).requireView(), R.id.tv_no_note));
        } finally {
            standIns.stop();
        }
    }
}
