/*
 * Opens My tags from the More tab and deletes a tag, then checks the tag table, the note that
 * carried the tag and the upload queue. The static helper tag inserts one tag straight through
 * TagRepository, and EditNoteTest and NoteListTest also use it to seed tags. The test seeds two
 * synced tags and one synced note carrying both. That lets it check that the deletion edits the
 * note and leaves a status-3 record to upload.
 */
package org.zalrivan.morningdew.note;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.Note;
import org.zalrivan.morningdew.entity.Tag;
import org.zalrivan.morningdew.more.MyTagFragment;
import org.zalrivan.morningdew.note.datasource.NoteRepository;
import org.zalrivan.morningdew.note.datasource.TagRepository;

/** More -> My tags lists the tags; deleting one takes it off the notes that carry it. */
@RunWith(RobolectricTestRunner.class)
public class MyTagTest {

    @After
    public void close() {
        Program.closeAll();
    }

    /**
     * Inserts without going through the UI; callers pass status 0 for a tag the server already
     * holds.
     */
    static Tag tag(String guid, String title, int order, int status) {
        Tag tag = new Tag();
        tag.setGuid(guid);
        tag.setTitle(title);
        tag.setOrderNumber(order);
        tag.setStatus(status);
        TagRepository.Companion.getInstance().insertTags(Arrays.asList(tag));
        return tag;
    }

    @Test
    public void deletingASyncedTagDetachesItFromNotesAndKeepsItForUpload() throws Exception {
        Program.signIn();
        tag("t1", "Hope", 1, 0);
        tag("t2", "Joy", 2, 0);
        Note note = NotebooksTest.note("n1", "book-default", "Morning", 1, 2);
        // The guids are comma separated, and after the deletion the note is expected to hold just
        // "t2".
        note.setTagGuids("t1,t2");
        note.setStatus(0);
        NoteRepository.Companion.getInstance().saveNotes(Arrays.asList(note));

        MainActivity main = Program.launch();
        main.findViewById(R.id.item_my).performClick();
        Program.idle();
        main.findViewById(R.id.tv_more_tag).performClick();
        Program.idle();
        MyTagFragment tags = Program.fragment(main, MyTagFragment.class);
        RecyclerView list = tags.requireView().findViewById(R.id.rv_list);
        // Waits for both tags; the expected order Hope, Joy matches their order numbers 1 and 2.
        Program.until(() -> Program.count(list) >= 2);
        assertEquals(Arrays.asList("Hope", "Joy"), Arrays.asList(
                ((android.widget.TextView) Program.row(list, 0).findViewById(R.id.et_tag)).getText().toString(),
                ((android.widget.TextView) Program.row(list, 1).findViewById(R.id.et_tag)).getText().toString()));

        // Row 0 is Hope, whose guid is t1.
        Program.row(list, 0).findViewById(R.id.fl_delete).performClick();
        Program.idle();
        // getAllTags no longer lists t1, but the loop below expects getUploadTags to still return
        // it with status 3.
        assertEquals(1, TagRepository.Companion.getInstance().getAllTags().size());
        Note stored = NoteRepository.Companion.getInstance().getNote("n1");
        assertEquals("t2", stored.getTagGuids());
        // Taking t1 off the note counts as a change to a synced note, so its status becomes 2.
        assertEquals(2, stored.getStatus());
        boolean uploadsDeletion = false;
        for (Tag t : TagRepository.Companion.getInstance().getUploadTags()) {
            // The flag is OR-ed over every upload tag, so any entry that is t1 with status 3
            // passes, whatever its position.
            uploadsDeletion |= t.getGuid().equals("t1") && t.getStatus() == 3;
        }
        // The message holds the upload list and t1's stored row, so a failure shows what was
        // actually kept.
        assertTrue(TagRepository.Companion.getInstance().getUploadTags().toString()
                + TagRepository.Companion.getInstance().getTagsByIds(Arrays.asList("t1")), uploadsDeletion);
    }
}
