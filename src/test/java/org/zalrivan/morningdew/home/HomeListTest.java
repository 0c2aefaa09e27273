/*
 * Robolectric tests of the page a Home category's "more" opens. Rows of the feed are picked by
 * position: 0 is the header, 1 the word for today, 2 Devotions and 3 Videos. The first test checks
 * that the Devotions page begins with the four rows the home row held and reaches five after a
 * load-more from StandIns. The second takes the Videos row's "more" while the feed is shown, then
 * stops StandIns and marks the server down before clicking it. It expects the four rows to stay,
 * and no error state, after a load-more that fails.
 */
package org.zalrivan.morningdew.home;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.view.LoadingLayout;

/** H4: a Home category's "more" opens its whole list, page by page. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    /**
     * Set by each test; the second test nulls it once it has stopped StandIns itself, so stop()
     * does not stop them twice.
     */
    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void moreOfACategoryListsItAndLoadsTheNextPage() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        HomeFragment home = Program.fragment(main, HomeFragment.class);
        RecyclerView feed = home.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(feed) > 0);
        // Feed row 2 is the Devotions row; Program.next gives the activity its "more" started from
        // main.
        Program.row(feed, 2).findViewById(R.id.tv_more).performClick();
        HomeListActivity more = (HomeListActivity) Program.next(main);

        // The title is read from the support action bar when there is one, and otherwise from the
        // toolbar view, so the check holds either way.
        assertEquals("Devotions", more.getSupportActionBar() != null
                ? String.valueOf(more.getSupportActionBar().getTitle())
                : String.valueOf(((androidx.appcompat.widget.Toolbar) more.findViewById(R.id.toolbar)).getTitle()));
        RecyclerView list = more.findViewById(R.id.rv_list);
        // the four the home row held, then the next page of the category from the server
        assertEquals(4, Program.count(list));
        // The first four rows come without any loading state showing.
        assertTrue(((LoadingLayout) more.findViewById(R.id.load_layout)).isAllHidden());
        ((SmartRefreshLayout) more.findViewById(R.id.s_refresh_layout)).autoLoadMore();
        // Waits for exactly five rows: the four from the home row plus one from the next page.
        Program.until(() -> Program.count(list) == 5);
        Program.layout(list);
        // Index 4 is the fifth row, the first one the next page added.
        List<String> shown = Program.texts(Program.row(list, 4));
        assertTrue(shown.toString(), shown.contains("A Lamp at Night 22"));
    }

    @Test
    public void aFailedNextPageKeepsTheListShown() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        HomeFragment home = Program.fragment(main, HomeFragment.class);
        RecyclerView feed = home.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(feed) > 0);
        // The view is fetched while the feed is still shown, before the server goes down.
        View more = Program.row(feed, 3).findViewById(R.id.tv_more);
        // Stopped and nulled here so that stop() does not stop them a second time.
        standIns.stop();
        standIns = null;
        Program.serverDown();
        more.performClick();
        HomeListActivity videos = (HomeListActivity) Program.next(main);

        // the Videos row's four, resolved by the YouTube stand-in before it went down, stay
        RecyclerView list = videos.findViewById(R.id.rv_list);
        LoadingLayout loading = videos.findViewById(R.id.load_layout);
        SmartRefreshLayout refresh = videos.findViewById(R.id.s_refresh_layout);
        // Waits for either outcome, so a failure cannot keep the wait running; the next line then
        // requires the rows.
        Program.until(() -> Program.count(list) == 4 || loading.isErrorVisible());
        assertEquals(4, Program.count(list));
        refresh.autoLoadMore();
        // RefreshState.None means the load-more has ended, whether it brought rows or not.
        Program.until(() -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        assertEquals(4, Program.count(list));
        // A failed next page keeps the list and does not switch the page to its error state.
        assertTrue(loading.isAllHidden());
    }
}
