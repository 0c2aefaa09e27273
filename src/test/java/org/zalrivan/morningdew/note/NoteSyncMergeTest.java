/*
 * Seeds the device's repositories and the ApiStandIn account state, runs one note sync by
 * launching the app, and compares both sides afterwards. A new StandIns is started before each
 * test and stopped after Program.closeAll. The static field lets the static helpers reach the
 * servers of the running test. onServer writes a JSON record under a kind (notebooks, notes or
 * tags) and stamps it with the account's next USN, and server reads one back. syncAtStart clears
 * the last sync time, installs a callback, launches the app and fails the test unless the sync
 * reports true. Local status 0 means synced, 1 written offline with content, and 2 changed.
 */
package org.zalrivan.morningdew.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Arrays;
import java.util.LinkedHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.Note;
import org.zalrivan.morningdew.entity.Notebook;
import org.zalrivan.morningdew.entity.Tag;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.note.datasource.NotebookRepository;
import org.zalrivan.morningdew.note.datasource.TagRepository;
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource;
import org.zalrivan.morningdew.user.dataSource.UserRepository;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import standin.ApiStandIn;
import standin.StandIns;

/**
 * The merge rules of the note sync: which copy wins when the device and the account's server
 * both hold a notebook, note or tag (the newer one; deletions too), and what a first sync brings.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncMergeTest {

    /**
     * Static so that the static helpers can reach it; setup reassigns it for every test.
     */
    private static StandIns standIns;

    /** Started by the first test (in the test's sandbox, where the app's TLS provider is installed). */
    @Before
    public void server() {
        // A new instance per test, so account state written by one test is not seen by the next.
        standIns = StandIns.start();
    }

    @After
    public void close() {
        Program.closeAll();
        standIns.stop();
    }

    /** A signed-in Google account that allows sync, with its default notebook. */
    private static void account() throws Exception {
        User user = Program.signIn();
        // Program.signIn returns the user, and it is saved again so that UserContext holds the
        // changed account type.
        user.setAccountType(2);
        UserContext.Companion.getInstance().saveUser(user);
    }

    /** A record as another device left it on the server, stamped with the account's next USN. */
    private static void onServer(String kind, String json) {
        // user-1 is the server-side id of the account that account() signs in.
        onServer("user-1", kind, json);
    }

    private static void onServer(String userId, String kind, String json) {
        // Creates the account's state the first time a record is written for it, as for user-2
        // before that account ever signs in.
        ApiStandIn.UserState state = standIns.getApi().getUsers().computeIfAbsent(userId, id -> new ApiStandIn.UserState());
        // The USN increment and the record write happen as one step for any other code that locks
        // the same state.
        synchronized (state) {
            JsonObject record = JsonParser.parseString(json).getAsJsonObject();
            // Each record takes the next USN: three records in a row on an account at n get n+1,
            // n+2 and n+3.
            state.setUsn(state.getUsn() + 1);
            record.addProperty("usn", state.getUsn());
            // Keyed by guid within the kind, so a second record with the same guid replaces the
            // first and carries the newer USN.
            state.getNoteRecords().computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(record.get("guid").getAsString(), record);
        }
    }

    private static JsonObject server(String kind, String guid) {
        // getOrDefault with an empty map makes a missing kind or guid return null rather than
        // throw.
        return standIns.getApi().getUsers().get("user-1").getNoteRecords().getOrDefault(kind, new LinkedHashMap<>()).get(guid);
    }

    /** Starts the program as Android does and waits for the note sync it runs on coming to the front. */
    private static MainActivity syncAtStart() throws Exception {
        UploadSyncNoteDatasource sync = UploadSyncNoteDatasource.getInstance();
        // the tests of this class share one process: a new one starts with no recent sync
        sync.resetLastSyncTime();
        // A one-element array lets the lambda store the result; null means the sync has not
        // reported yet.
        Boolean[] result = {null};
        sync.setSyncCallback(ok -> {
            result[0] = ok;
            // The callback is a Kotlin function type, so the Java lambda returns Unit.
            return kotlin.Unit.INSTANCE;
        });
        MainActivity main = Program.launchAsAndroid();
        Program.until(() -> result[0] != null);
        assertTrue("the sync failed", result[0]);
        return main;
    }

    private static Note note(String guid, String bookId, String title, long updated, int status) {
        // Every note here is created at 1000; only the update time differs between tests.
        Note note = NotebooksTest.note(guid, bookId, title, 1000, updated);
        note.setStatus(status);
        // Only a status-1 note, written offline, is marked as having its content; the rest carry
        // contentStatus 0.
        note.setContentStatus(status == 1 ? 1 : 0);
        return note;
    }

    private static Note local(String guid) {
        return NoteRepository.Companion.getInstance().getNote(guid);
    }

    @Test
    public void firstSyncBringsTheAccountsDataAndRenamesALocalNotebookOfTheSameTitle() throws Exception {
        account();
        // A local notebook titled Psalms clashes with the server's Psalms; afterwards the local
        // one is expected to be named Psalms(1) on both sides.
        Notebook mine = NotebookRepository.Companion.getInstance().createNotebook("Psalms", "f44336");
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(note("first-mine", "book-default", "Written offline", 2000, 1)));
        // The server's records are stamped 3000, newer than the local note at 2000.
        onServer("notebooks", "{\"guid\":\"first-book\",\"title\":\"Psalms\",\"color\":\"2196f3\",\"createTime\":1000,\"updateTime\":3000,\"orderNumber\":1,\"default\":false,\"deleted\":false}");
        onServer("tags", "{\"guid\":\"first-tag\",\"title\":\"Hope\",\"createTime\":1000,\"updateTime\":3000,\"orderNumber\":1,\"deleted\":false}");
        // The note's content is held on the server encrypted with aesEncrypt.
        onServer("notes", "{\"guid\":\"first-theirs\",\"notebookId\":\"first-book\",\"title\":\"Evening\",\"summary\":\"Evening text\","
                + "\"content\":\"" + standIns.getApi().aesEncrypt("<p>Evening text</p>") + "\",\"tagGuids\":\"first-tag\","
                + "\"createTime\":1000,\"updateTime\":3000,\"contentUpdateTime\":3000,\"deleted\":false}");

        syncAtStart();

        Notebook theirs = NotebookRepository.Companion.getInstance().getNotebookById("first-book");
        assertEquals("Psalms", theirs.getTitle());
        // The downloaded notebook is stored as synced, status 0.
        assertEquals(0, theirs.getStatus());
        assertEquals("Psalms(1)", NotebookRepository.Companion.getInstance().getNotebookById(mine.getGuid()).getTitle());
        assertEquals("Psalms(1)", server("notebooks", mine.getGuid()).get("title").getAsString());
        assertEquals("Hope", TagRepository.Companion.getInstance().getTagsByIds(Arrays.asList("first-tag")).get(0).getTitle());
        Note evening = local("first-theirs");
        assertEquals("Evening", evening.getTitle());
        assertEquals("first-tag", evening.getTagGuids());
        // the content is fetched when the note is opened (the editor asks for it while contentStatus is 0)
        assertEquals(0, evening.getContentStatus());
        assertNull(evening.getContent());
        // The note written offline was uploaded and is now marked synced locally.
        assertEquals("Written offline", server("notes", "first-mine").get("title").getAsString());
        assertEquals(0, local("first-mine").getStatus());
    }

    @Test
    public void theNewerCopyOfANoteWins() throws Exception {
        account();
        // older-here is synced at 1000 under a server copy stamped 3000; newer-here is changed at
        // 5000, newer than its server copy.
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(
                note("older-here", "book-default", "Old title", 1000, 0),
                note("newer-here", "book-default", "My edit", 5000, 2)));
        onServer("notes", "{\"guid\":\"older-here\",\"notebookId\":\"book-default\",\"title\":\"Their edit\",\"summary\":\"s\","
                + "\"createTime\":1000,\"updateTime\":3000,\"contentUpdateTime\":0,\"deleted\":false}");
        onServer("notes", "{\"guid\":\"newer-here\",\"notebookId\":\"book-default\",\"title\":\"Their old edit\",\"summary\":\"s\","
                + "\"createTime\":1000,\"updateTime\":3000,\"contentUpdateTime\":0,\"deleted\":false}");

        syncAtStart();

        // The server copy at 3000 beats the local 1000, so its title replaces the local one and
        // the note is marked synced.
        assertEquals("Their edit", local("older-here").getTitle());
        assertEquals(0, local("older-here").getStatus());
        assertEquals("My edit", local("newer-here").getTitle());
        // The local edit at 5000 beats the server's 3000 and is uploaded.
        assertEquals("My edit", server("notes", "newer-here").get("title").getAsString());
        assertEquals(0, local("newer-here").getStatus());
    }

    @Test
    public void aNoteDeletedOnOneSideIsDeletedOnBothUnlessTheOtherEditedItLater() throws Exception {
        account();
        Note deletedHere = note("deleted-here", "book-default", "Gone here", 1000, 0);
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(deletedHere,
                note("deleted-there", "book-default", "Gone there", 1000, 0),
                note("edited-here", "book-default", "Kept here", 5000, 2)));
        // the user deletes a synced note (the editor's and the list's delete)
        NoteRepository.Companion.getInstance().saveNote(deletedHere);
        onServer("notes", "{\"guid\":\"deleted-there\",\"notebookId\":\"book-default\",\"title\":\"Gone there\",\"summary\":\"s\","
                + "\"createTime\":1000,\"updateTime\":3000,\"contentUpdateTime\":0,\"deleted\":true}");
        // edited-here was deleted on the server at 3000 but changed locally at 5000, so the local
        // edit wins and undoes the deletion.
        onServer("notes", "{\"guid\":\"edited-here\",\"notebookId\":\"book-default\",\"title\":\"Kept here\",\"summary\":\"s\","
                + "\"createTime\":1000,\"updateTime\":3000,\"contentUpdateTime\":0,\"deleted\":true}");

        syncAtStart();

        // The local deletion reaches the server, and the server's deletion of deleted-there
        // removes the local copy.
        assertTrue(server("notes", "deleted-here").get("deleted").getAsBoolean());
        assertNull(local("deleted-here"));
        assertNull(local("deleted-there"));
        assertEquals(0, local("edited-here").getStatus());
        assertFalse(server("notes", "edited-here").get("deleted").getAsBoolean());
    }

    @Test
    public void aNotebookDeletedOnTheServerIsRemovedWithItsNotes() throws Exception {
        account();
        // Inserted straight into the repository with status 0, as a notebook already synced.
        Notebook book = new Notebook();
        book.setGuid("gone-book");
        book.setTitle("Proverbs");
        book.setUpdateTime(1000);
        book.setStatus(0);
        NotebookRepository.Companion.getInstance().insertNotebooks(Arrays.asList(book));
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(note("in-gone-book", "gone-book", "Wisdom", 1000, 0)));
        // The server's deletion at 3000 is newer than the local copy at 1000.
        onServer("notebooks", "{\"guid\":\"gone-book\",\"title\":\"Proverbs\",\"color\":\"959595\",\"createTime\":1000,\"updateTime\":3000,\"orderNumber\":2,\"default\":false,\"deleted\":true}");

        syncAtStart();

        assertNull(NotebookRepository.Companion.getInstance().getNotebookById("gone-book"));
        // Its note is removed as well, though the server holds no deletion record for the note
        // itself.
        assertNull(local("in-gone-book"));
    }

    @Test
    public void tagsTakeTheNewerServerCopyAndADeletedTagIsTakenOffItsNotes() throws Exception {
        account();
        // Two synced tags at update time 1000; the server holds newer copies at 3000, one renamed
        // and one deleted.
        Tag renamed = new Tag();
        renamed.setGuid("renamed-tag");
        renamed.setTitle("Peace");
        renamed.setUpdateTime(1000);
        renamed.setStatus(0);
        Tag removed = new Tag();
        removed.setGuid("removed-tag");
        removed.setTitle("Joy");
        removed.setUpdateTime(1000);
        removed.setStatus(0);
        TagRepository.Companion.getInstance().insertTags(Arrays.asList(renamed, removed));
        Note tagged = note("tagged", "book-default", "Psalm 23", 1000, 0);
        tagged.setTagGuids("renamed-tag,removed-tag");
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(tagged));
        onServer("tags", "{\"guid\":\"renamed-tag\",\"title\":\"Rest\",\"createTime\":1000,\"updateTime\":3000,\"orderNumber\":1,\"deleted\":false}");
        onServer("tags", "{\"guid\":\"removed-tag\",\"title\":\"Joy\",\"createTime\":1000,\"updateTime\":3000,\"orderNumber\":2,\"deleted\":true}");

        syncAtStart();

        assertEquals("Rest", TagRepository.Companion.getInstance().getTagsByIds(Arrays.asList("renamed-tag")).get(0).getTitle());
        assertTrue(TagRepository.Companion.getInstance().getTagsByIds(Arrays.asList("removed-tag")).isEmpty());
        // The deleted tag's guid is taken out of the note, and the edited note is uploaded
        // carrying only renamed-tag.
        assertEquals("renamed-tag", local("tagged").getTagGuids());
        assertEquals("renamed-tag", server("notes", "tagged").get("tagGuids").getAsString());
        // After the sync, the edited note is not left waiting for upload.
        assertNotEquals(2, local("tagged").getStatus());
    }

    @Test
    public void manyNotesWrittenOfflineGoUpPageByPageUnchanged() throws Exception {
        account();
        java.util.List<Note> notes = new java.util.ArrayList<>();
        // 31 offline notes with update times 2001 to 2031; at 30 to a page they need two pages,
        // the second holding only page-31.
        for (int i = 1; i <= 31; i++) {
            // notes with content go up 30 to a page
            notes.add(note("page-" + i, "book-default", "footnote " + i, 2000 + i, 1));
        }
        NoteRepository.Companion.getInstance().saveNotes(notes);

        syncAtStart();

        JsonObject last = server("notes", "page-31");
        assertEquals("footnote 31", last.get("title").getAsString());
        assertEquals("book-default", last.get("notebookId").getAsString());
        // An empty upload queue shows that all 31 were marked synced.
        assertTrue(NoteRepository.Companion.getInstance().getUploadNotes().isEmpty());
    }

    @Test
    public void aNotebookAndATagDeletedHereAreDeletedOnTheServerAndThenForgotten() throws Exception {
        account();
        Notebook book = new Notebook();
        book.setGuid("deleted-book");
        book.setTitle("Letters");
        book.setUpdateTime(1000);
        book.setStatus(0);
        NotebookRepository.Companion.getInstance().insertNotebooks(Arrays.asList(book));
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(note("in-deleted-book", "deleted-book", "Romans", 1000, 0)));
        Tag tag = new Tag();
        tag.setGuid("deleted-tag");
        tag.setTitle("Faith");
        tag.setUpdateTime(1000);
        tag.setStatus(0);
        TagRepository.Companion.getInstance().insertTags(Arrays.asList(tag));
        // The server copies carry the same time, 1000, as the local ones, so only the local
        // deletions make the two sides differ.
        onServer("notebooks", "{\"guid\":\"deleted-book\",\"title\":\"Letters\",\"color\":\"959595\",\"createTime\":1000,\"updateTime\":1000,\"orderNumber\":2,\"default\":false,\"deleted\":false}");
        onServer("notes", "{\"guid\":\"in-deleted-book\",\"notebookId\":\"deleted-book\",\"title\":\"Romans\",\"summary\":\"s\","
                + "\"createTime\":1000,\"updateTime\":1000,\"contentUpdateTime\":0,\"deleted\":false}");
        onServer("tags", "{\"guid\":\"deleted-tag\",\"title\":\"Faith\",\"createTime\":1000,\"updateTime\":1000,\"orderNumber\":1,\"deleted\":false}");
        // the user deletes them (notebook settings, My tags)
        NotebookRepository.Companion.getInstance().removeNotebookAsync(book);
        // its notes are marked after the notebook, in the same task on the disk executor
        org.zalrivan.morningdew.storage.LiveDataWaitKt.diskIdle();
        // removeTag deletes the tag locally; the sync is expected to send the deletion and then
        // forget the tag.
        TagRepository.Companion.getInstance().removeTag(tag);

        syncAtStart();

        // Both deletions reached the server, and afterwards no local record of the notebook, its
        // note or the tag is left.
        assertTrue(server("notebooks", "deleted-book").get("deleted").getAsBoolean());
        assertTrue(server("tags", "deleted-tag").get("deleted").getAsBoolean());
        assertNull(NotebookRepository.Companion.getInstance().getNotebookById("deleted-book"));
        assertNull(local("in-deleted-book"));
        assertTrue(TagRepository.Companion.getInstance().getTagsByIds(Arrays.asList("deleted-tag")).isEmpty());
    }

    @Test
    public void aNotebookDeletedHereButEditedLaterElsewhereComesBackWithItsNotes() throws Exception {
        account();
        Notebook book = new Notebook();
        book.setGuid("restored-book");
        book.setTitle("Gospels");
        book.setUpdateTime(1000);
        book.setStatus(0);
        NotebookRepository.Companion.getInstance().insertNotebooks(Arrays.asList(book));
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(note("in-restored-book", "restored-book", "John 1", 1000, 0)));
        NotebookRepository.Companion.getInstance().removeNotebookAsync(book);
        // its notes are marked after the notebook, in the same task on the disk executor
        org.zalrivan.morningdew.storage.LiveDataWaitKt.diskIdle();
        // A minute past the current time, so the server's edit is newer than the local deletion
        // whenever the test runs.
        long later = System.currentTimeMillis() + 60_000;
        onServer("notebooks", "{\"guid\":\"restored-book\",\"title\":\"Gospels and Acts\",\"color\":\"959595\",\"createTime\":1000,\"updateTime\":" + later
                + ",\"orderNumber\":2,\"default\":false,\"deleted\":false}");

        syncAtStart();

        Notebook restored = NotebookRepository.Companion.getInstance().getNotebookById("restored-book");
        assertEquals("Gospels and Acts", restored.getTitle());
        assertEquals(0, restored.getStatus());
        // The note that was marked deleted along with its notebook is restored with deleteStatus 0
        // and uploaded.
        assertEquals(0, local("in-restored-book").getDeleteStatus());
        assertEquals("John 1", server("notes", "in-restored-book").get("title").getAsString());
    }

    @Test
    public void anAccountSignedInAfterAnotherInTheSameRunGetsAllItsNotes() throws Exception {
        account();
        // Two records for user-1 that the first sync brings down.
        onServer("notes", "{\"guid\":\"first-account-1\",\"notebookId\":\"book-default\",\"title\":\"One\",\"summary\":\"s\","
                + "\"createTime\":1000,\"updateTime\":1000,\"contentUpdateTime\":0,\"deleted\":false}");
        onServer("notes", "{\"guid\":\"first-account-2\",\"notebookId\":\"book-default\",\"title\":\"Two\",\"summary\":\"s\","
                + "\"createTime\":1000,\"updateTime\":1000,\"contentUpdateTime\":0,\"deleted\":false}");
        MainActivity main = syncAtStart();
        // A record for user-2, written before that account signs in.
        onServer("user-2", "notes", "{\"guid\":\"second-account\",\"notebookId\":\"book-2\",\"title\":\"Three\",\"summary\":\"s\","
                + "\"createTime\":1000,\"updateTime\":1000,\"contentUpdateTime\":0,\"deleted\":false}");

        // the user signs out and in with another account that allows sync; the login's note sync (download)
        User other = new User();
        other.setUserId("user-2");
        other.setUserStatus(1);
        other.setAccountType(2);
        UserContext.Companion.getInstance().saveUser(other);
        // The second account gets its default notebook book-2, which its note refers to.
        NotebookRepository.Companion.getInstance().createDefaultNotebook("book-2");
        UserRepository.Companion.getInstance().setSyncAllowed(true);
        Boolean[] result = {null};
        UploadSyncNoteDatasource.getInstance().setSyncCallback(ok -> {
            result[0] = ok;
            return kotlin.Unit.INSTANCE;
        });
        // Syncs again for the new account without relaunching; the test checks that user-2's note
        // arrives although user-1's sync already ran in this process.
        UploadSyncNoteDatasource.getInstance().forceSync(main, false);
        // Waits for any result; unlike syncAtStart, the outcome is not asserted, and the
        // downloaded note is checked instead.
        Program.until(() -> result[0] != null);

        assertEquals("Three", local("second-account").getTitle());
    }

    @Test
    public void manyNotesAndTagsOfTheAccountComeDownPageByPage() throws Exception {
        account();
        // Twelve notes with update times 1001 to 1012 and eleven tags are seeded; finding the
        // first and last note and all eleven tags locally shows that no page was skipped.
        for (int i = 1; i <= 12; i++) {
            onServer("notes", "{\"guid\":\"down-" + i + "\",\"notebookId\":\"book-default\",\"title\":\"Down " + i + "\",\"summary\":\"s\","
                    + "\"createTime\":1000,\"updateTime\":" + (1000 + i) + ",\"contentUpdateTime\":0,\"deleted\":false}");
        }
        for (int i = 1; i <= 11; i++) {
            onServer("tags", "{\"guid\":\"down-tag-" + i + "\",\"title\":\"Tag " + i + "\",\"createTime\":1000,\"updateTime\":1000,\"orderNumber\":" + i + ",\"deleted\":false}");
        }

        syncAtStart();

        assertEquals("Down 12", local("down-12").getTitle());
        assertEquals("Down 1", local("down-1").getTitle());
        assertEquals(11, TagRepository.Companion.getInstance().getAllTags().size());
    }
}
