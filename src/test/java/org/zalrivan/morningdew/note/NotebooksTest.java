package org.zalrivan.morningdew.note;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.Note;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.note.datasource.NoteViewModel;
import org.zalrivan.morningdew.note.datasource.NotebookRepository;

/** The Note tab shows the account's notebooks and the count of all notes. */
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

    @Test
    public void backFromAnotherTabTheNewNoteButtonOpensTheEditor() throws Exception {
        Program.signIn();
        MainActivity main = Program.tab(Program.launch(), R.id.item_note);
        Program.tab(main, R.id.item_home);
        NoteFragment tab = Program.tab(main, R.id.item_note, NoteFragment.class);
        Program.pass(500);
        Program.finger(tab.requireView().findViewById(R.id.fab_edit_note));
        assertTrue(Program.fragment(main, CreateNoteFragment.class) != null);
    }

    /** Holds the app's database work (Room's queries) until the test runs it, one piece at a time. */
    static class HeldDiskWork extends TaskExecutor {
        final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
        final DefaultTaskExecutor main = new DefaultTaskExecutor();

        @Override
        public void executeOnDiskIO(Runnable runnable) {
            queue.add(runnable);
        }

        @Override
        public void postToMainThread(Runnable runnable) {
            main.postToMainThread(runnable);
        }

        @Override
        public boolean isMainThread() {
            return main.isMainThread();
        }
    }

    /** The count comes after the notebooks are laid out: "All notes" comes in first and each notebook shows once. */
    @Test
    public void whenTheCountComesAfterTheNotebooksEachRowShowsOnce() throws Exception {
        Program.signIn();
        NotebookRepository.Companion.getInstance().createNotebook("Psalms", "f44336");
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(note("n1", "book-default", "Morning", 1, 2)));
        MainActivity main = Program.launch();
        HeldDiskWork held = new HeldDiskWork();
        ArchTaskExecutor.getInstance().setDelegate(held);
        try {
            MainActivity shown = Program.tab(main, R.id.item_note);
            RecyclerView grid = Program.fragment(shown, NoteFragment.class).requireView().findViewById(R.id.rv_list);
            // the tab's queries answer one by one, in the order asked (the notebooks before the
            // count), and the list is laid out after each answer
            for (Runnable work = held.queue.poll(); work != null; work = held.queue.poll()) {
                work.run();
                Program.idle();
                Program.layout(grid);
            }
            List<String> rows = Program.texts(grid).stream().filter(t -> t.endsWith(")")).collect(Collectors.toList());
            assertEquals(Arrays.asList("All notes (1)", "My notes (1)", "Psalms (0)"), rows);
        } finally {
            ArchTaskExecutor.getInstance().setDelegate(null);
        }
    }

    /**
     * The count drops to 0 and comes back before the list is laid out again (a note removed and another
     * stored at once, as the sync does): "All notes" goes and comes back, nothing throws, each row shows once.
     */
    @Test
    public void whenAllNotesGoesAndComesBackBeforeALayoutTheRowsStayRight() throws Exception {
        Program.signIn();
        NotebookRepository.Companion.getInstance().createNotebook("Psalms", "f44336");
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(note("n1", "book-default", "Morning", 1, 2)));
        MainActivity main = Program.tab(Program.launch(), R.id.item_note);
        RecyclerView grid = Program.fragment(main, NoteFragment.class).requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(grid) == 3);
        Program.layout(grid);
        // the tab's count as Room hands it over, twice before the next frame
        LiveData<Integer> count = new ViewModelProvider(main).get(NoteViewModel.class).getNoteCount();
        Method handOver = LiveData.class.getDeclaredMethod("setValue", Object.class);
        handOver.setAccessible(true);
        handOver.invoke(count, 0);
        handOver.invoke(count, 1);
        Program.layout(grid);
        List<String> rows = Program.texts(grid).stream().filter(t -> t.endsWith(")")).collect(Collectors.toList());
        assertEquals(Arrays.asList("All notes (1)", "My notes (1)", "Psalms (0)"), rows);
    }
}
