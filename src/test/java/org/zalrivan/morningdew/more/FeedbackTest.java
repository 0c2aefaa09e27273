package org.zalrivan.morningdew.more;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/** S8: feedback with its type and text goes to the server; at most 5 in the 3-hour window (release build). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    private FeedbackFragment open() throws Exception {
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        return Program.openItem(main, more, R.id.tv_more_feedback, FeedbackFragment.class);
    }

    private static void send(FeedbackFragment page, String text) {
        ((RadioGroup) page.requireView().findViewById(R.id.rg_feedback)).check(R.id.rb_feedback_search);
        ((EditText) page.requireView().findViewById(R.id.et_feedback)).setText(text);
        Program.idle();
        page.requireView().findViewById(R.id.tv_submit).performClick();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("appDailydevotions", Context.MODE_PRIVATE);
    }

    @Test
    public void feedbackIsSentWithItsTypeAndText() throws Exception {
        standIns = standin.StandIns.start();
        FeedbackFragment page = open();
        send(page, "The plan list does not scroll");
        Program.until(() -> !standIns.getApi().getFeedback().isEmpty());
        String sent = standIns.getApi().getFeedback().get(0);
        assertTrue(sent, sent.contains("\"message\":\"The plan list does not scroll\""));
        assertTrue(sent, sent.contains("\"type\":\"1\""));
        // the success clears the form and counts the submit
        Program.until(() -> prefs().getInt("feedbackCount", 0) == 1);
        assertEquals("", ((EditText) page.requireView().findViewById(R.id.et_feedback)).getText().toString());
    }

    @Test
    public void sixthFeedbackInsideThreeHoursIsRefusedAndAllowedAfterwards() throws Exception {
        standIns = standin.StandIns.start();
        long hour = 60 * 60 * 1000L;
        prefs().edit().putInt("feedbackCount", 5).putLong("feedbackLST", System.currentTimeMillis() - 2 * hour).commit();
        FeedbackFragment page = open();
        send(page, "Refused");
        Thread.sleep(500);
        Program.idle();
        assertTrue(standIns.getApi().getFeedback().isEmpty());
        assertEquals(5, prefs().getInt("feedbackCount", 0));

        // once the window has passed the count starts again
        prefs().edit().putLong("feedbackLST", System.currentTimeMillis() - 3 * hour - 1000).commit();
        send(page, "Allowed");
        Program.until(() -> standIns.getApi().getFeedback().size() == 1);
        Program.until(() -> prefs().getInt("feedbackCount", 0) == 1);
    }
}
