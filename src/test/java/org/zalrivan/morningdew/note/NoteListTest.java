/*
 * Checks the all-notes list opened from the header of the Notes grid: its default order, the sort
 * dialog and the tag filter. EditNoteTest reuses openAllNotes and titles. openAllNotes waits for
 * both the grid rows and the adapter's header before tapping the header. Notes A, B and C are
 * seeded with creation times 1000, 2000, 3000 and update times 5000, 6000, 4000. That makes the
 * update order, newest first, B, A, C, and the creation order C, B, A. Dialogs are read through
 * ShadowDialog.getLatestDialog after Program.idle.
 */
package org.zalrivan.morningdew.note;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.note.datasource.NoteRepository;

/**
 * The notes of all notebooks, listed by update time, then by creation time as the sort dialog sets;
 * filtered by tags, each note once.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    @After
    public void close() {
        Program.closeAll();
    }

    static NoteListFragment openAllNotes(MainActivity main) throws Exception {
        NoteFragment tab = Program.fragment(main, NoteFragment.class);
        RecyclerView grid = tab.requireView().findViewById(R.id.rv_list);
        // the notebooks and the count of notes (the header) come from two queries
        org.zalrivan.morningdew.base.BaseAdapter adapter = (org.zalrivan.morningdew.base.BaseAdapter) grid.getAdapter();
        // Both must hold before tapping: at least two grid rows and a header view in the adapter.
        Program.until(() -> Program.count(grid) >= 2 && adapter.getHeaderView(0) != null);
        adapter.getHeaderView(0).performClick();
        Program.idle();
        return Program.fragment(main, NoteListFragment.class);
    }

    static List<String> titles(RecyclerView list) {
        // Layout binds the rows so that getChildAt sees the current ones; only attached children
        // are read, so only laid-out rows are returned.
        Program.layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            // Children without tv_title are skipped.
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void sortDialogSwitchesFromUpdateToCreationTime() throws Exception {
        Program.signIn();
        // created in the order A, B, C; last changed in the order C, A, B
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(
                NotebooksTest.note("a", "book-default", "A", 1000, 5000),
                NotebooksTest.note("b", "book-default", "B", 2000, 6000),
                NotebooksTest.note("c", "book-default", "C", 3000, 4000)));
        MainActivity main = Program.tab(Program.launch(), R.id.item_note);
        NoteListFragment notes = openAllNotes(main);
        RecyclerView list = notes.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(list) == 3);
        // Newest update first: B at 6000, A at 5000, C at 4000.
        assertEquals(Arrays.asList("B", "A", "C"), titles(list));

        Toolbar toolbar = notes.requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_sort, 0);
        Program.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choice 1 sorts by creation time, newest first, giving C at 3000, B at 2000, A at 1000.
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits on the exact order because the list reloads after the dialog is confirmed.
        Program.until(() -> titles(list).equals(Arrays.asList("C", "B", "A")));
    }

    @Test
    public void tagFilterShowsOnlyTheNotesCarryingTheChosenTag() throws Exception {
        Program.signIn();
        MyTagTest.tag("t1", "Hope", 1, 0);
        MyTagTest.tag("t2", "Joy", 2, 0);
        org.zalrivan.morningdew.entity.Note a = NotebooksTest.note("a", "book-default", "A", 1000, 5000);
        // A carries only Joy, B carries Hope and Joy, and C carries no tag.
        a.setTagGuids("t2");
        org.zalrivan.morningdew.entity.Note b = NotebooksTest.note("b", "book-default", "B", 2000, 6000);
        b.setTagGuids("t1,t2");
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(a, b,
                NotebooksTest.note("c", "book-default", "C", 3000, 4000)));
        MainActivity main = Program.tab(Program.launch(), R.id.item_note);
        NoteListFragment notes = openAllNotes(main);
        RecyclerView list = notes.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(list) == 3);

        Toolbar toolbar = notes.requireView().findViewById(R.id.toolbar);
        // Index 1 selects Joy, which A and B carry; they show in update order B, A.
        filterByTags(toolbar, 1);
        Program.until(() -> titles(list).equals(Arrays.asList("B", "A")));

        // By Hope, then by Hope and Joy: B, which carries both, shows once
        filterByTags(toolbar, 0);
        // Hope alone: only B carries it.
        Program.until(() -> titles(list).equals(Arrays.asList("B")));
        filterByTags(toolbar, 0, 1);
        // Waits for more than one row, then checks that B, which matches both tags, appears only
        // once.
        Program.until(() -> titles(list).size() > 1);
        assertEquals(Arrays.asList("B", "A"), titles(list));
    }

    private static void filterByTags(Toolbar toolbar, Integer... indices) {
        toolbar.getMenu().performIdentifierAction(R.id.action_tag, 0);
        Program.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The whole set of choices is passed on every call, so each filter replaces the previous
        // one.
        dialog.setSelectedIndices(indices);
        Program.press(DialogAction.POSITIVE);
    }
}
