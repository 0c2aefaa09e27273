package org.zalrivan.morningdew.home;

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

    private standin.StandIns standIns;

    @After
    public void stop() {
        Screens.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void moreOfACategoryListsItAndLoadsTheNextPage() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Screens.launch();
        HomeFragment home = Screens.fragment(main, HomeFragment.class);
        RecyclerView feed = home.requireView().findViewById(R.id.rv_list);
        Screens.until(() -> Screens.count(feed) > 0);
        Screens.row(feed, 2).findViewById(R.id.tv_more).performClick();
        HomeListActivity more = (HomeListActivity) Screens.next(main);

        assertEquals("Devotions", more.getSupportActionBar() != null
                ? String.valueOf(more.getSupportActionBar().getTitle())
                : String.valueOf(((androidx.appcompat.widget.Toolbar) more.findViewById(R.id.toolbar)).getTitle()));
        RecyclerView list = more.findViewById(R.id.rv_list);
        // the four the home row held, then the next page of the category from the server
        assertEquals(4, Screens.count(list));
        assertTrue(((LoadingLayout) more.findViewById(R.id.load_layout)).isAllHidden());
        ((SmartRefreshLayout) more.findViewById(R.id.s_refresh_layout)).autoLoadMore();
        Screens.until(() -> Screens.count(list) == 5);
        Screens.layout(list);
        List<String> shown = Screens.texts(Screens.row(list, 4));
        assertTrue(shown.toString(), shown.contains("A Lamp at Night 22"));
    }
}
