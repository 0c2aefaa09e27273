/*
 * Exercises MainActivity's Find tab against StandIns: the three-page ViewPager of FindPageFragment
 * lists, paging through SmartRefreshLayout, the video sub-category screen, and
 * FindSearchActivity's article and video tabs. It also covers LoadingLayout's error and empty
 * states, recreation by the night switch, and a landscape tablet layout. openFind clicks the
 * bottom-bar item and waits for the pager adapter. pageList selects a page, resolves the fragment
 * the pager holds for it, and waits until its RecyclerView has rows and is laid out, so text
 * lookups see bound views. Program supplies the launching, idling, polling and row and text
 * helpers used throughout.
 */
package org.zalrivan.morningdew.find;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.flyco.tablayout.SlidingTabLayout;
import com.seltafen.MZBannerView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.more.MoreFragment;
import org.zalrivan.morningdew.more.SettingFragment;
import org.zalrivan.morningdew.view.LoadingLayout;

/** The Find tab (bottom bar item_find), its sections, sub-category lists and search. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    /**
     * Stays null in the server-down test, which never starts it.
     */
    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    private static FindFragment openFind(MainActivity main) throws Exception {
        // Clicks the bottom-bar item, then idles so the fragment transaction runs before the
        // fragment is looked up.
        main.findViewById(R.id.item_find).performClick();
        Program.idle();
        FindFragment find = Program.fragment(main, FindFragment.class);
        ViewPager pager = find.requireView().findViewById(R.id.view_pager);
        // Later page lookups need the adapter, so this waits until the pager has one.
        Program.until(() -> pager.getAdapter() != null);
        return find;
    }

    private static RecyclerView pageList(FindFragment find, int page) throws Exception {
        ViewPager pager = find.requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        Program.idle();
        // the page the pager shows: after a recreation, the restored one rather than getItem's
        FindPageFragment fragment = (FindPageFragment) pager.getAdapter().instantiateItem(pager, page);
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_list);
        // Waits for rows, then lays out the list so Program.row finds bound child views.
        Program.until(() -> Program.count(list) > 0);
        Program.layout(list);
        return list;
    }

    @Test
    public void findTabShowsTheSectionsAndTheFeedWithItsBanner() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        FindFragment find = openFind(main);
        ViewPager pager = find.requireView().findViewById(R.id.view_pager);
        // Three sections. The middle title is not checked here; the landscape test reads it as
        // Videos.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Featured", pager.getAdapter().getPageTitle(0));
        assertEquals("Scripture", pager.getAdapter().getPageTitle(2));

        RecyclerView featured = pageList(find, 0);
        // the banner, then Devotions and Life
        assertEquals(3, Program.count(featured));
        MZBannerView<?> banner = Program.row(featured, 0).findViewById(R.id.banner_view);
        assertTrue(banner.isPagesSet());
        assertTrue(Program.texts(banner).toString(), Program.texts(banner).contains("Quiet Waters 1"));
        List<String> shown = Program.texts(Program.row(featured, 1));
        assertTrue(shown.toString(), shown.contains("Devotions"));
        assertTrue(shown.toString(), shown.contains("A Steady Path 2"));
    }

    @Test
    public void theScriptureSectionLoadsMorePages() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        FindFragment find = openFind(main);
        RecyclerView scripture = pageList(find, 2);
        // The first page holds 10 rows, and one load-more adds 5, for 15 in all.
        assertEquals(10, Program.count(scripture));
        ViewPager pager = find.requireView().findViewById(R.id.view_pager);
        // The refresh layout is taken from the fragment that getItem(2) returns, which this test
        // expects to be the page shown.
        FindPageFragment page = (FindPageFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(2);
        com.scwang.smart.refresh.layout.SmartRefreshLayout refresh = page.requireView().findViewById(R.id.s_refresh_layout);
        refresh.autoLoadMore();
        Program.until(() -> Program.count(scripture) == 15);
        // Row index 14 is the fifteenth row, and one of its texts must end in " 15".
        assertTrue(Program.texts(Program.row(scripture, 14)).toString(), Program.texts(Program.row(scripture, 14)).stream().anyMatch(t -> t.endsWith(" 15")));
    }

    @Test
    public void findTabShowsTheErrorStateWhenTheServerFails() throws Exception {
        // No StandIns here. The tab is opened by hand rather than through openFind, which would
        // wait for a pager adapter; the LoadingLayout must reach its error view.
        Program.serverDown();
        MainActivity main = Program.launch();
        main.findViewById(R.id.item_find).performClick();
        Program.idle();
        FindFragment find = Program.fragment(main, FindFragment.class);
        LoadingLayout loading = find.requireView().findViewById(R.id.load_layout);
        Program.until(loading::isErrorVisible);
    }

    @Test
    public void aVideoCategoryOpensItsSubCategoryLists() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        FindFragment find = openFind(main);
        RecyclerView videos = pageList(find, 1);
        // tv_more on the first row of the Videos page starts MultipleListActivity, which is taken
        // as the next started activity.
        Program.row(videos, 0).findViewById(R.id.tv_more).performClick();
        MultipleListActivity lists = (MultipleListActivity) Program.next(main);

        ViewPager pager = lists.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Worship", pager.getAdapter().getPageTitle(0));
        VideoListFragment worship = (VideoListFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = worship.requireView().findViewById(R.id.rv_list);
        // The Worship list is expected to fill to exactly 7 rows.
        Program.until(() -> Program.count(list) == 7);
        Program.layout(list);
        List<String> shown = Program.texts(list);
        assertTrue(shown.toString(), shown.contains("The Open Door (video 1)"));
    }

    @Test
    public void searchFindsArticlesAndVideos() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        FindFragment find = openFind(main);
        find.requireView().findViewById(R.id.iv_find_search).performClick();
        FindSearchActivity search = (FindSearchActivity) Program.next(main);

        // The query field is the first AutoCompleteTextView found by a depth-first walk of the
        // search view.
        AutoCompleteTextView query = findQueryField(search.findViewById(R.id.search_view));
        query.setText("quiet");
        // Sending IME_ACTION_SEARCH runs the search the way the keyboard's search key would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewPager pager = search.findViewById(R.id.view_pager);
        FindSearchFragment articles = (FindSearchFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView articleList = articles.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(articleList) == 2);
        Program.layout(articleList);
        assertTrue(Program.texts(articleList).toString(), Program.texts(articleList).contains("Quiet Waters 1"));

        // the video tab searches the same words
        pager.setCurrentItem(1);
        FindSearchFragment videos = (FindSearchFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(1);
        // The video fragment may have no view until the pager creates it, so the poll checks
        // getView before counting rows.
        Program.until(() -> videos.getView() != null && Program.count(videos.requireView().findViewById(R.id.rv_list)) == 1);
        RecyclerView videoList = videos.requireView().findViewById(R.id.rv_list);
        Program.layout(videoList);
        assertTrue(Program.texts(videoList).toString(), Program.texts(videoList).contains("Quiet Waters (video 14)"));
    }

    @Test
    public void aVideoSearchWithoutResultsShowsTheEmptyState() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        FindFragment find = openFind(main);
        find.requireView().findViewById(R.id.iv_find_search).performClick();
        FindSearchActivity search = (FindSearchActivity) Program.next(main);
        ViewPager pager = search.findViewById(R.id.view_pager);
        // Unlike the test above, this one selects the video tab before typing the query.
        pager.setCurrentItem(1);
        Program.idle();

        AutoCompleteTextView query = findQueryField(search.findViewById(R.id.search_view));
        query.setText("nothing like this");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FindSearchFragment videos = (FindSearchFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(1);
        LoadingLayout loading = videos.requireView().findViewById(R.id.load_layout);
        // A search with no results shows LoadingLayout's error view, and the list stays empty.
        Program.until(loading::isErrorVisible);
        assertEquals(0, Program.count(videos.requireView().findViewById(R.id.rv_list)));
    }

    /** Find opened, then night switched on in Settings (the screen is made anew): Find lists its rows again. */
    @Test
    public void afterTheNightSwitchFindListsItsRowsAgain() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        // The Featured list is loaded first, so the recreation happens while Find is already
        // populated.
        pageList(openFind(main), 0);
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        SettingFragment settings = Program.openItem(main, more, R.id.tv_more_setting, SettingFragment.class);
        Program.finger(settings.requireView().findViewById(R.id.ll_switch_night));

        // The night switch recreates the activity, which leaves main stale; the new instance is
        // read as ActivityUtils' top activity.
        MainActivity recreated = (MainActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        // Back leaves the Settings page before Find is reopened on the new activity.
        recreated.onBackPressed();
        Program.idle();
        RecyclerView featured = pageList(openFind(recreated), 0);
        assertTrue(Program.texts(featured).toString(), Program.texts(featured).contains("Devotions"));
    }

    /** A tablet held in landscape: a finger on Discover's "Videos" title shows the Videos page. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
    public void onATabletInLandscapeAFingerOnATabTitleShowsItsPage() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        Program.finger(main.findViewById(R.id.item_find));
        FindFragment find = Program.fragment(main, FindFragment.class);
        ViewPager pager = find.requireView().findViewById(R.id.view_pager);
        Program.until(() -> pager.getAdapter() != null);
        // getTitleView(1) is the second tab title.
        TextView videos = ((SlidingTabLayout) find.requireView().findViewById(R.id.tab_layout_find)).getTitleView(1);
        assertEquals("Videos", videos.getText().toString());
        Program.finger(videos);
        // The touch on the title alone switches the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Depth-first search for the first AutoCompleteTextView in a view tree. Returns the view
     * itself when it matches, and null when none is found. A null view also gives null, because
     * instanceof is false for null.
     */
    private static AutoCompleteTextView findQueryField(View view) {
        if (view instanceof AutoCompleteTextView) {
            return (AutoCompleteTextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AutoCompleteTextView found = findQueryField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
