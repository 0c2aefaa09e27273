package org.zalrivan.morningdew.note;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource;

/** N12: notes written on this device reach the account on the server, and come back marked synced. */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        NoteScreens.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    static JsonObject serverNote(standin.StandIns s, String guid) {
        for (standin.ApiStandIn.UserState user : s.getApi().getUsers().values()) {
            synchronized (user) {
                Map<String, JsonObject> notes = user.getNoteRecords().get("notes");
                if (notes != null && notes.containsKey(guid)) {
                    return notes.get(guid);
                }
            }
        }
        return null;
    }

    @Test
    public void localNoteIsUploadedAndMarkedSynced() throws Exception {
        standIns = standin.StandIns.Companion.start(0);
        NoteScreens.signIn();
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(
                NotebooksTest.note("n1", "book-default", "Morning", 1000, 2000)));
        MainActivity main = NoteScreens.noteTab();
        // the device is online, as the context the app's network checks read sees it
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.zalrivan.morningdew.util.ContextColorUtilKt.getAppContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        java.util.List<Boolean> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        UploadSyncNoteDatasource.Companion.getInstance().setSyncCallback(ok -> {
            results.add(ok);
            return kotlin.Unit.INSTANCE;
        });
        UploadSyncNoteDatasource.Companion.getInstance().syncWhenLoggedIn(main, true, false);
        try {
            NoteScreens.until(() -> serverNote(standIns, "n1") != null
                    && NoteRepository.Companion.getInstance().getUploadNotes().isEmpty());
        } catch (AssertionError e) {
            throw new AssertionError("sync reported " + results + ", server holds " + standIns.getApi().getUsers().keySet() + " "
                    + standIns.getApi().getUsers().values().stream().map(u -> u.getNoteRecords().toString()).collect(java.util.stream.Collectors.toList())
                    + ", waiting for upload " + NoteRepository.Companion.getInstance().getUploadNotes());
        }
        assertEquals(true, results.get(results.size() - 1));
        assertEquals("Morning", serverNote(standIns, "n1").get("title").getAsString());
        assertEquals(0, NoteRepository.Companion.getInstance().getNote("n1").getStatus());
    }
}
