package org.zalrivan.morningdew.home;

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
        Screens.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    private View wordRow(MainActivity main) throws Exception {
        HomeFragment home = Screens.fragment(main, HomeFragment.class);
        RecyclerView list = home.requireView().findViewById(R.id.rv_list);
        Screens.until(() -> Screens.count(list) > 0);
        return Screens.row(list, 1);
    }

    @Test
    public void viewAllShowsTodaysWordInFull() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Screens.launch();
        wordRow(main).findViewById(R.id.tv_view_all).performClick();
        Screens.idle();

        GodWordDetailFragment detail = Screens.fragment(main, GodWordDetailFragment.class);
        String content = ((TextView) detail.requireView().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content, content.contains("Word for the day 1, part 1"));
        assertTrue(content, content.contains("Word for the day 1, part 2"));
    }

    @Test
    public void moreOpensTheWordHistoryPageByPage() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Screens.launch();
        wordRow(main).findViewById(R.id.tv_category_more).performClick();
        GodWordListActivity history = (GodWordListActivity) Screens.next(main);

        RecyclerView list = history.findViewById(R.id.rv_list);
        Screens.until(() -> Screens.count(list) == 10);
        assertTrue(((LoadingLayout) history.findViewById(R.id.load_layout)).isAllHidden());
        SmartRefreshLayout refresh = history.findViewById(R.id.s_refresh_layout);
        refresh.autoLoadMore();
        Screens.until(() -> Screens.count(list) == 14);

        // a word of the list opens in full
        Screens.row(list, 13).performClick();
        Screens.idle();
        GodWordDetailFragment detail = Screens.fragment(history, GodWordDetailFragment.class);
        String content = ((TextView) detail.requireView().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content, content.contains("Word for the day 14"));
    }

    @Test
    public void wordHistoryShowsTheNetworkStateWhenTheServerFails() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Screens.launch();
        View row = wordRow(main);
        standIns.stop();
        standIns = null;
        Screens.serverDown();
        row.findViewById(R.id.tv_category_more).performClick();
        GodWordListActivity history = (GodWordListActivity) Screens.next(main);
        LoadingLayout loading = history.findViewById(R.id.load_layout);
        Screens.until(() -> Screens.shown(loading, R.id.btn_retry));
        assertEquals(0, Screens.count(history.findViewById(R.id.rv_list)));
    }
}
