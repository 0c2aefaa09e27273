/*
 * Robolectric tests of the Home tab's feed. The first starts StandIns before launching
 * MainActivity, then checks the loading layout is hidden and reads the five feed rows' texts. The
 * second marks the server down before launch, expects the error state with no rows, then starts
 * StandIns and taps retry until the feed fills. A test that starts StandIns keeps them in the
 * field so that stop() can end them, while the failing test leaves the field null until its retry.
 */
package org.zalrivan.morningdew.home;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.view.LoadingLayout;

/** H1: the Home tab (MainActivity's first tab) shows the home page of the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Null unless the test started StandIns; stop() checks this before stopping them.
     */
    private standin.StandIns standIns;

    @After
    public void stop() {
        // Runs after every test, including a failed one, so no activity stays open into the next
        // test.
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void homeTabShowsTheFeedOfTheServer() throws Exception {
        standIns = standin.StandIns.start();
        // Launched only after StandIns run, so the first home request gets an answer.
        MainActivity main = Program.launch();
        HomeFragment home = Program.fragment(main, HomeFragment.class);
        RecyclerView list = home.requireView().findViewById(R.id.rv_list);
        // A row count above zero says data arrived, not that rows are measured, so the list is
        // laid out before its texts are read.
        Program.until(() -> Program.count(list) > 0);
        Program.layout(list);

        LoadingLayout loading = home.requireView().findViewById(R.id.load_layout);
        assertTrue(loading.isAllHidden());
        // the growth header, then the word for today, devotions, videos and plans
        assertEquals(5, Program.count(list));
        // The texts of every shown row, flattened into one list; each assertion prints it on
        // failure.
        List<String> shown = Program.texts(list);
        assertTrue(shown.toString(), shown.contains("Word for today"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("every morning is new. (Word for the day 1)")));
        assertTrue(shown.toString(), shown.contains("Devotions"));
        assertTrue(shown.toString(), shown.contains("A Steady Path 2"));
        // video rows carry what the YouTube stand-in tells about them, once it answers
        Program.until(() -> {
            // The list is laid out again on each check, so rows rebound after the later answer are
            // the ones read.
            Program.layout(list);
            return Program.texts(list).stream().anyMatch(t -> t.startsWith("1,037 views"));
        });
    }

    @Test
    public void homeTabShowsTheErrorStateWhenTheServerFails() throws Exception {
        // The server is down from the start, and standIns stays null until the retry below.
        Program.serverDown();
        MainActivity main = Program.launch();
        HomeFragment home = Program.fragment(main, HomeFragment.class);
        LoadingLayout loading = home.requireView().findViewById(R.id.load_layout);
        Program.until(loading::isErrorVisible);
        RecyclerView list = home.requireView().findViewById(R.id.rv_list);
        // A failed first load leaves the adapter empty; no stale rows are shown under the error.
        assertEquals(0, Program.count(list));

        // retry with the server back: the feed comes
        standIns = standin.StandIns.start();
        // error_click is the retry control of the error view; StandIns run by now, so this reload
        // succeeds.
        loading.findViewById(R.id.error_click).performClick();
        Program.until(() -> Program.count(list) > 0);
        assertTrue(loading.isAllHidden());
        // After a successful reload the retry control is no longer on screen.
        assertFalse(Program.shown(loading, R.id.error_click));
    }
}
