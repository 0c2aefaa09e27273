package org.zalrivan.morningdew.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import standin.StandIns;

/** N12: when the program comes to the foreground it syncs the account's notes with the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {

    private StandIns standIns;

    @After
    public void close() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void startingTheProgramUploadsANoteWrittenBefore() throws Exception {
        standIns = StandIns.start();
        User user = Program.signIn();
        // a Google account: the app registers an account type 0 user anew (anonymously) at start
        user.setAccountType(2);
        UserContext.Companion.getInstance().saveUser(user);
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(NotebooksTest.note("n1", "book-default", "Morning", 1000, 2000)));

        Program.launchAsAndroid();
        Program.until(() -> NoteRepository.Companion.getInstance().getNote("n1").getStatus() == 0);

        JsonObject uploaded = standIns.getApi().getUsers().get("user-1").getNoteRecords().get("notes").get("n1");
        assertNotNull(uploaded);
        assertEquals("Morning", uploaded.get("title").getAsString());
        assertEquals("book-default", uploaded.get("notebookId").getAsString());
    }
}
