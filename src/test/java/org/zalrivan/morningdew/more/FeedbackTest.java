/*
 * Drives the feedback page opened from the More tab, then checks two things: what reaches the
 * server started by standin.StandIns, and the counters kept in the appDailydevotions preferences
 * file. Each test starts from Program.freshInstall, reaches the page through open and submits
 * through send, which picks a type, types the text and taps submit. Sending finishes off the main
 * thread, so results are awaited with Program.until instead of being read right after the click.
 * stop closes the screens, and closes the server too when a test started it.
 */
package org.zalrivan.morningdew.more;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/** Feedback with its type, text and a picked screenshot goes to the server; at most 5 in the 3-hour window (release build). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    /**
     * Set only when a test starts the server, and each test here does; stop checks for null so a
     * test that fails before that point does not also throw in teardown.
     */
    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    /**
     * Follows the path a user takes: launch, switch to the item_my tab, then open the feedback
     * entry, and return the fragment that is shown.
     */
    private FeedbackFragment open() throws Exception {
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        return Program.openItem(main, more, R.id.tv_more_feedback, FeedbackFragment.class);
    }

    /**
     * Always selects rb_feedback_search, which the first test expects to be sent as type "1".
     */
    private static void send(FeedbackFragment page, String text) {
        ((RadioGroup) page.requireView().findViewById(R.id.rg_feedback)).check(R.id.rb_feedback_search);
        ((EditText) page.requireView().findViewById(R.id.et_feedback)).setText(text);
        // Runs pending main-thread work so the radio and text changes are applied before submit is
        // tapped.
        Program.idle();
        page.requireView().findViewById(R.id.tv_submit).performClick();
    }

    private static SharedPreferences prefs() {
        // The same file in which the page keeps feedbackCount and feedbackLST, read and preset
        // here to check or force the limit.
        return RuntimeEnvironment.getApplication().getSharedPreferences("appDailydevotions", Context.MODE_PRIVATE);
    }

    @Test
    public void feedbackIsSentWithItsTypeAndText() throws Exception {
        standIns = standin.StandIns.start();
        FeedbackFragment page = open();
        send(page, "The plan list does not scroll");
        // The request completes asynchronously, so the test waits for a recorded body; after a
        // fresh install, get(0) is the one just sent.
        Program.until(() -> !standIns.getApi().getFeedback().isEmpty());
        String sent = standIns.getApi().getFeedback().get(0);
        // Matched as substrings of the raw JSON, so the key order and any other fields do not
        // matter.
        assertTrue(sent, sent.contains("\"message\":\"The plan list does not scroll\""));
        assertTrue(sent, sent.contains("\"type\":\"1\""));
        // the success clears the form and counts the submit
        Program.until(() -> prefs().getInt("feedbackCount", 0) == 1);
        // Read only after the count reaches 1, so the success handling has already run on the
        // form.
        assertEquals("", ((EditText) page.requireView().findViewById(R.id.et_feedback)).getText().toString());
    }

    @Test
    public void aPickedScreenshotIsSentWithTheFeedback() throws Exception {
        standIns = standin.StandIns.start();
        // a gallery app answers the pick, and the user allows reading pictures
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        Program.installed(new ComponentName("app.gallery", "app.gallery.PickActivity"), pick);
        // Granted up front so the pick is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        shot.getParentFile().mkdirs();
        // Any content serves, because only its Base64 form is compared; these 18 bytes encode to
        // 24 characters.
        byte[] bytes = "a small screenshot".getBytes(StandardCharsets.UTF_8);
        Files.write(shot.toPath(), bytes);

        FeedbackFragment page = open();
        page.requireView().findViewById(R.id.tv_add_image).performClick();
        Program.idle();
        // Takes the intent the page started for a result, so the reply below is delivered to that
        // same request.
        ShadowActivity.IntentForResult picking = shadowOf(page.requireActivity()).getNextStartedActivityForResult();
        // Replies as the gallery would, with a file URI that points at the written picture.
        shadowOf(page.requireActivity()).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // fl_picture is shown once the page has taken the picked image, so sending after this has
        // the image attached.
        Program.until(() -> page.requireView().findViewById(R.id.fl_picture).getVisibility() == View.VISIBLE);
        send(page, "The screenshot shows it");
        Program.until(() -> !standIns.getApi().getFeedback().isEmpty());
        String sent = standIns.getApi().getFeedback().get(0);
        // The image field carries the file's bytes in standard Base64, parsed from the JSON rather
        // than matched as text.
        assertEquals(Base64.getEncoder().encodeToString(bytes), JsonParser.parseString(sent).getAsJsonObject().get("image").getAsString());
    }

    @Test
    public void sixthFeedbackInsideThreeHoursIsRefusedAndAllowedAfterwards() throws Exception {
        standIns = standin.StandIns.start();
        // One hour as a long, so the multiples below are computed in long arithmetic.
        long hour = 60 * 60 * 1000L;
        // Presets five sends, with the window starting two hours ago, so a sixth falls inside the
        // three hours; commit writes synchronously before the page opens.
        prefs().edit().putInt("feedbackCount", 5).putLong("feedbackLST", System.currentTimeMillis() - 2 * hour).commit();
        FeedbackFragment page = open();
        send(page, "Refused");
        // A refusal gives nothing to wait for, so the app gets half a second and the test then
        // checks that no request arrived.
        Thread.sleep(500);
        Program.idle();
        assertTrue(standIns.getApi().getFeedback().isEmpty());
        assertEquals(5, prefs().getInt("feedbackCount", 0));

        // once the window has passed the count starts again
        prefs().edit().putLong("feedbackLST", System.currentTimeMillis() - 3 * hour - 1000).commit();
        // With the window start moved 3 hours and 1 second back, the same page sends again, and
        // the count restarts at 1 instead of rising to 6.
        send(page, "Allowed");
        Program.until(() -> standIns.getApi().getFeedback().size() == 1);
        Program.until(() -> prefs().getInt("feedbackCount", 0) == 1);
    }
}
