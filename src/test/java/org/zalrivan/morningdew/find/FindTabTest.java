package org.zalrivan.morningdew.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.seltafen.MZBannerView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.home.Screens;
import org.zalrivan.morningdew.view.LoadingLayout;

/** F1, F2, F3: the Find tab (bottom bar item_find), its sections, sub-category lists and search. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Screens.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    private static FindFragment openFind(MainActivity main) throws Exception {
        main.findViewById(R.id.item_find).performClick();
        Screens.idle();
        FindFragment find = Screens.fragment(main, FindFragment.class);
        ViewPager pager = find.requireView().findViewById(R.id.view_pager);
        Screens.until(() -> pager.getAdapter() != null);
        return find;
    }

    private static RecyclerView pageList(FindFragment find, int page) throws Exception {
        ViewPager pager = find.requireView().findViewById(R.id.view_pager);
        pager.setCurrentItem(page);
        Screens.idle();
        FindPageFragment fragment = (FindPageFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(page);
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_list);
        Screens.until(() -> Screens.count(list) > 0);
        Screens.layout(list);
        return list;
    }

    @Test
    public void findTabShowsTheSectionsAndTheFeedWithItsBanner() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Screens.launch();
        FindFragment find = openFind(main);
        ViewPager pager = find.requireView().findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Featured", pager.getAdapter().getPageTitle(0));
        assertEquals("Scripture", pager.getAdapter().getPageTitle(2));

        RecyclerView featured = pageList(find, 0);
        // the banner, then Devotions and Life
        assertEquals(3, Screens.count(featured));
        MZBannerView<?> banner = Screens.row(featured, 0).findViewById(R.id.banner_view);
        assertTrue(banner.isPagesSet());
        assertTrue(Screens.texts(banner).toString(), Screens.texts(banner).contains("Quiet Waters 1"));
        List<String> shown = Screens.texts(Screens.row(featured, 1));
        assertTrue(shown.toString(), shown.contains("Devotions"));
        assertTrue(shown.toString(), shown.contains("A Steady Path 2"));
    }

    @Test
    public void findTabShowsTheErrorStateWhenTheServerFails() throws Exception {
        Screens.serverDown();
        MainActivity main = Screens.launch();
        main.findViewById(R.id.item_find).performClick();
        Screens.idle();
        FindFragment find = Screens.fragment(main, FindFragment.class);
        LoadingLayout loading = find.requireView().findViewById(R.id.load_layout);
        Screens.until(loading::isErrorVisible);
    }

    @Test
    public void aVideoCategoryOpensItsSubCategoryLists() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Screens.launch();
        FindFragment find = openFind(main);
        RecyclerView videos = pageList(find, 1);
        Screens.row(videos, 0).findViewById(R.id.tv_more).performClick();
        MultipleListActivity lists = (MultipleListActivity) Screens.next(main);

        ViewPager pager = lists.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Worship", pager.getAdapter().getPageTitle(0));
        VideoListFragment worship = (VideoListFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = worship.requireView().findViewById(R.id.rv_list);
        Screens.until(() -> Screens.count(list) == 7);
        Screens.layout(list);
        List<String> shown = Screens.texts(list);
        assertTrue(shown.toString(), shown.contains("The Open Door (video 1)"));
    }

    @Test
    public void searchFindsArticlesAndVideos() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Screens.launch();
        FindFragment find = openFind(main);
        find.requireView().findViewById(R.id.iv_find_search).performClick();
        FindSearchActivity search = (FindSearchActivity) Screens.next(main);

        AutoCompleteTextView query = findQueryField(search.findViewById(R.id.search_view));
        query.setText("quiet");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewPager pager = search.findViewById(R.id.view_pager);
        FindSearchFragment articles = (FindSearchFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView articleList = articles.requireView().findViewById(R.id.rv_list);
        Screens.until(() -> Screens.count(articleList) == 2);
        Screens.layout(articleList);
        assertTrue(Screens.texts(articleList).toString(), Screens.texts(articleList).contains("Quiet Waters 1"));

        // the video tab searches the same words
        pager.setCurrentItem(1);
        FindSearchFragment videos = (FindSearchFragment) ((org.zalrivan.morningdew.base.ViewPagerAdapter) pager.getAdapter()).getItem(1);
        Screens.until(() -> videos.getView() != null && Screens.count(videos.requireView().findViewById(R.id.rv_list)) == 1);
        RecyclerView videoList = videos.requireView().findViewById(R.id.rv_list);
        Screens.layout(videoList);
        assertTrue(Screens.texts(videoList).toString(), Screens.texts(videoList).contains("Quiet Waters (video 14)"));
    }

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
