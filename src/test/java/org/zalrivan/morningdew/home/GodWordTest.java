/*
 * Opens today's word and the word history from a row of the Home tab's list under StandIns.
 * wordRow waits until the Home RecyclerView has rows and returns row 1. That row's tv_view_all
 * shows GodWordDetailFragment inside MainActivity, and its tv_category_more starts
 * GodWordListActivity. The history test pages from 10 to 14 rows with autoLoadMore and opens the
 * last one. The failure test stops StandIns only after the row exists, so the Home list has loaded
 * but the history screen meets a server that is down.
 */
package org.zalrivan.morningdew.home;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.view.LoadingLayout;

/** H2 and H3: today's word in full, and the history of words, from the Home tab's first row. */
@RunWith(RobolectricTestRunner.class)
public class GodWordTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    private View wordRow(MainActivity main) throws Exception {
        HomeFragment home = Program.fragment(main, HomeFragment.class);
        RecyclerView list = home.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(list) > 0);
        // Row 1 rather than 0, since GrowthHeaderTest reads row 0 as the growth header.
        return Program.row(list, 1);
    }

    @Test
    public void viewAllShowsTodaysWordInFull() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        wordRow(main).findViewById(R.id.tv_view_all).performClick();
        Program.idle();

        GodWordDetailFragment detail = Program.fragment(main, GodWordDetailFragment.class);
        String content = ((TextView) detail.requireView().findViewById(R.id.tv_content)).getText().toString();
        assertEquals("Be still and take heart: every morning is new. (Word for the day 1)", content);
    }

    @Test
    public void moreOpensTheWordHistoryPageByPage() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        wordRow(main).findViewById(R.id.tv_category_more).performClick();
        GodWordListActivity history = (GodWordListActivity) Program.next(main);

        RecyclerView list = history.findViewById(R.id.rv_list);
        Program.until(() -> Program.count(list) == 10);
        // Once the list has loaded, LoadingLayout shows none of its states.
        assertTrue(((LoadingLayout) history.findViewById(R.id.load_layout)).isAllHidden());
        SmartRefreshLayout refresh = history.findViewById(R.id.s_refresh_layout);
        refresh.autoLoadMore();
        // 10 rows, then 14: the second page brings the last 4 words.
        Program.until(() -> Program.count(list) == 14);

        // a word of the list opens in full
        Program.row(list, 13).performClick();
        Program.idle();
        // This time the detail fragment is hosted by the history activity, not by MainActivity.
        GodWordDetailFragment detail = Program.fragment(history, GodWordDetailFragment.class);
        String content = ((TextView) detail.requireView().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content, content.endsWith("(Word for the day 14)"));
    }

    @Test
    public void wordHistoryShowsTheNetworkStateWhenTheServerFails() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        View row = wordRow(main);
        standIns.stop();
        // Cleared so that @After does not stop StandIns again.
        standIns = null;
        Program.serverDown();
        row.findViewById(R.id.tv_category_more).performClick();
        GodWordListActivity history = (GodWordListActivity) Program.next(main);
        LoadingLayout loading = history.findViewById(R.id.load_layout);
        // The retry button in LoadingLayout is what marks the network state.
        Program.until(() -> Program.shown(loading, R.id.btn_retry));
        assertEquals(0, Program.count(history.findViewById(R.id.rv_list)));
    }
}
