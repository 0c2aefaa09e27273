package org.zalrivan.morningdew.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.LinkedHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.home.HomeFragment;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import standin.StandIns;

/** The program syncs the account's notes with the server when it comes to the front or goes to the back, and when the note tab is left. */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {

    /**
     * Static so the static helper server(String) can reach it; each test replaces it in server().
     */
    private static StandIns standIns;

    @Before
    public void server() {
        standIns = StandIns.start();
        // the tests of this class share one process: each starts as a new one, with no recent sync
        UploadSyncNoteDatasource.getInstance().resetLastSyncTime();
    }

    @After
    public void close() {
        Program.closeAll();
        standIns.stop();
    }

    /** A signed-in Google account that allows sync (the app registers an account type 0 user anew, anonymously, at start). */
    static void account() throws Exception {
        User user = Program.signIn();
        // The type is changed on the returned user and saved back through UserContext, so the
        // stored user the app reads carries type 2.
        user.setAccountType(2);
        UserContext.Companion.getInstance().saveUser(user);
    }

    private static JsonObject server(String guid) {
        standin.ApiStandIn.UserState state = standIns.getApi().getUsers().get("user-1");
        // A missing user gives null, and a user without a "notes" map falls back to an empty map,
        // so the lookup also yields null rather than throwing.
        return state == null ? null : state.getNoteRecords().getOrDefault("notes", new LinkedHashMap<>()).get(guid);
    }

    /** The launched program once the note sync it runs on coming to the front has ended. */
    private static MainActivity launchAfterItsSync() throws Exception {
        // One-element array so the lambda can write to it; null means the callback has not fired
        // yet, whatever the outcome.
        Boolean[] done = {null};
        // Registered before launch so the callback is in place when the sync begun on coming to
        // the front finishes.
        UploadSyncNoteDatasource.getInstance().setSyncCallback(ok -> {
            done[0] = ok;
            return kotlin.Unit.INSTANCE;
        });
        MainActivity main = Program.launchAsAndroid();
        // Waits for either result, success or failure, so later uploads the test triggers are not
        // mixed up with the launch sync.
        Program.until(() -> done[0] != null);
        return main;
    }

    @Test
    public void startingTheProgramUploadsANoteWrittenBefore() throws Exception {
        account();
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(NotebooksTest.note("n1", "book-default", "Morning", 1000, 2000)));

        Program.launchAsAndroid();
        // Status 0 on the local note is the point the test waits for before reading the server
        // record.
        Program.until(() -> NoteRepository.Companion.getInstance().getNote("n1").getStatus() == 0);

        JsonObject uploaded = server("n1");
        assertNotNull(uploaded);
        assertEquals("Morning", uploaded.get("title").getAsString());
        assertEquals("book-default", uploaded.get("notebookId").getAsString());
    }

    @Test
    public void leavingTheNoteTabUploadsANoteJustWritten() throws Exception {
        account();
        MainActivity main = launchAfterItsSync();
        NoteFragment tab = Program.tab(main, R.id.item_note, NoteFragment.class);
        tab.requireView().findViewById(R.id.fab_edit_note).performClick();
        Program.idle();
        CreateNoteFragment editor = Program.fragment(main, CreateNoteFragment.class);
        ((EditText) editor.requireView().findViewById(R.id.et_note_title)).setText("Vespers");
        main.onBackPressed();
        Program.idle();
        String guid = NoteRepository.Companion.getInstance().getFirstNote().getGuid();

        // Switching to the home tab is what leaves the note tab and starts the upload polled for
        // next.
        Program.tab(main, R.id.item_home, HomeFragment.class);
        Program.until(() -> server(guid) != null);

        assertEquals("Vespers", server(guid).get("title").getAsString());
        // Waited for separately, since the server record can appear before the local status turns
        // 0.
        Program.until(() -> NoteRepository.Companion.getInstance().getNote(guid).getStatus() == 0);
    }

    @Test
    public void aNoteFromTheAccountGetsItsContentWhenOpened() throws Exception {
        account();
        // another device uploaded the note: its content went up encrypted, as the app sends it
        standin.ApiStandIn.UserState state = standIns.getApi().getUsers().computeIfAbsent("user-1", id -> new standin.ApiStandIn.UserState());
        JsonObject record = com.google.gson.JsonParser.parseString("{\"guid\":\"theirs\",\"notebookId\":\"book-default\",\"title\":\"Evening\","
                + "\"summary\":\"Evening text\",\"createTime\":1000,\"updateTime\":3000,\"contentUpdateTime\":3000,\"deleted\":false,\"usn\":1}").getAsJsonObject();
        record.addProperty("content", standIns.getApi().aesEncrypt("<p>Evening text</p>"));
        state.getNoteRecords().computeIfAbsent("notes", k -> new LinkedHashMap<>()).put("theirs", record);
        state.setUsn(1);

        MainActivity main = Program.launchAsAndroid();
        Program.until(() -> NoteRepository.Companion.getInstance().getNote("theirs") != null);
        Program.tab(main, R.id.item_note, NoteFragment.class);
        EditNoteTest.openNote(main);
        // Opening the note fetches its content; contentStatus 2 is the point at which the test
        // compares the stored content.
        Program.until(() -> NoteRepository.Companion.getInstance().getNote("theirs").getContentStatus() == 2);

        assertEquals("<p>Evening text</p>", NoteRepository.Companion.getInstance().getNote("theirs").getContent());
    }

    @Test
    public void leavingTheProgramUploadsNotesWrittenMeanwhile() throws Exception {
        account();
        MainActivity main = launchAfterItsSync();
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(NotebooksTest.note("n2", "book-default", "Noon", 3000, 4000)));

        // the user leaves the program (home button): its last screen stops
        Program.controller(main).pause().stop();
        Program.until(() -> server("n2") != null);

        assertEquals("Noon", server("n2").get("title").getAsString());
        // Restarting and resuming brings the activity back to the front before it is closed after
        // the test.
        Program.controller(main).restart().resume();
    }

    @Test
    public void aNoteSyncThatFailedBeforeIsRetriedAtTheNextStart() throws Exception {
        account();
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(NotebooksTest.note("n3", "book-default", "Dusk", 5000, 6000)));
        // the note sync the sign-out ran failed: the program remembered it
        android.content.SharedPreferences settings = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("appDailydevotions", android.content.Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before launch reads it.
        settings.edit().putBoolean("needSyncNote", true).commit();

        Program.launchAsAndroid();
        // The default is true, so a missing key keeps the loop waiting just like a flag still set.
        Program.until(() -> !settings.getBoolean("needSyncNote", true));

        assertEquals("Dusk", server("n3").get("title").getAsString());
    }
}
