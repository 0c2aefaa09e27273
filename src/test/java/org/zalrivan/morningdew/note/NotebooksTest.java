package org.zalrivan.morningdew.note;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.Note;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.note.datasource.NotebookRepository;

/** N1: the Note tab shows the account's notebooks and the count of all notes. */
@RunWith(RobolectricTestRunner.class)
public class NotebooksTest {

    @After
    public void close() {
        Program.closeAll();
    }

    static Note note(String guid, String bookId, String title, long created, long updated) {
        Note note = new Note();
        note.setGuid(guid);
        note.setNotebookId(bookId);
        note.setTitle(title);
        note.setCreateTime(created);
        note.setUpdateTime(updated);
        note.setContent("<p>" + title + " text</p>");
        note.setSummary(title + " text");
        return note;
    }

    @Test
    public void noteTabShowsNotebooksAndAllNotesCount() throws Exception {
        Program.signIn();
        NotebookRepository.Companion.getInstance().createNotebook("Psalms", "f44336");
        NoteRepository.Companion.getInstance().saveNotes(java.util.Arrays.asList(
                note("n1", "book-default", "Morning", 1, 2), note("n2", "book-default", "Evening", 3, 4)));

        MainActivity main = Program.tab(Program.launch(), R.id.item_note);
        NoteFragment tab = Program.fragment(main, NoteFragment.class);
        RecyclerView grid = tab.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(grid) == 3);
        Program.layout(grid);
        List<String> shown = Program.texts(grid);
        assertTrue(shown.toString(), shown.contains("All notes (2)"));
        assertTrue(shown.toString(), shown.contains("My notes (2)"));
        assertTrue(shown.toString(), shown.contains("Psalms (0)"));
    }
}
