/*
 * Drives the Plan tab against the server started by standin.StandIns in three areas: opening a
 * category's plan list and paging through it, opening the recommended pager and sharing its plan,
 * and searching plans by title. Expected titles come from standin.StandInData, filtered the way
 * the screen is expected to filter them, so the assertions follow the data rather than fixed
 * strings. The error tests stop the server and call Program.serverDown before the request is made,
 * then wait for the LoadingLayout's error state. Each test that starts a server keeps it in
 * standIns so the @After method can stop it.
 */
package org.zalrivan.morningdew.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/** Finding plans from the Plan tab: a category's plans page by page, the plan search. */
@RunWith(RobolectricTestRunner.class)
public class PlanBrowseTest {

    /**
     * Null when no server is running, either because the test never started one or because it
     * already stopped it; stop() checks for null before stopping.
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
     * Keeps the plans in their StandInData order, which the category test compares row by row.
     */
    private static List<String> titles(java.util.function.Predicate<standin.StandInPlan> which) {
        return standin.StandInData.INSTANCE.getPlans().stream().filter(which).map(standin.StandInPlan::getTitle)
                .collect(Collectors.toList());
    }

    /** The Plan tab's recommended page, once the server's plans are in its list. */
    private static RecyclerView recommendedHome(MainActivity main) throws Exception {
        Program.tab(main, R.id.item_plan, PlanFragment.class);
        RecommendedPlanFragment recommended = Program.fragment(main, RecommendedPlanFragment.class);
        RecyclerView home = recommended.requireView().findViewById(R.id.rv_recommend_home);
        // Returns only once the recommended list has at least one row, so callers can index its
        // rows.
        Program.until(() -> Program.count(home) > 0);
        return home;
    }

    @Test
    public void aCategoryListsItsPlansPageByPage() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        RecyclerView home = recommendedHome(main);
        // recommended plans, the row of categories, then each category with its first plans
        View category = Program.row(home, 2);
        assertTrue(Program.texts(category).toString(), Program.texts(category).contains("Peace and Rest"));
        category.findViewById(R.id.layout_title).performClick();
        PlanListActivity list = Program.next(main, PlanListActivity.class);

        // The plans expected under the "Peace and Rest" row are those whose category id is
        // "peace".
        List<String> expected = titles(p -> p.getCategoryId().equals("peace"));
        RecyclerView plans = list.findViewById(R.id.rv_list);
        // The first load is expected to stop at 10 rows. autoLoadMore then asks the refresh layout
        // for the next page, and the list must grow to the full number of expected plans.
        Program.until(() -> Program.count(plans) == 10);
        ((SmartRefreshLayout) list.findViewById(R.id.s_refresh_layout)).autoLoadMore();
        Program.until(() -> Program.count(plans) == expected.size());
        // Each row's title is checked at its position, so the pages must arrive in data order,
        // with no duplicates or gaps.
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), ((android.widget.TextView) Program.row(plans, i).findViewById(R.id.item_title)).getText().toString());
        }
    }

    @Test
    public void aCategoryTheServerDoesNotAnswerShowsTheErrorState() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        View category = Program.row(recommendedHome(main), 2);
        // Stopping the server only after the home list has loaded leaves the category row on
        // screen while the list's own request fails. Clearing standIns keeps stop() in @After from
        // stopping it a second time.
        standIns.stop();
        standIns = null;
        Program.serverDown();
        category.findViewById(R.id.layout_title).performClick();
        PlanListActivity list = Program.next(main, PlanListActivity.class);
        org.zalrivan.morningdew.view.LoadingLayout loading = list.findViewById(R.id.load_layout);
        Program.until(loading::isErrorVisible);
    }

    /** Each page of the recommended pager loads its plan's link; the one shown enables the share arrow. */
    @Test
    public void theRecommendedPagerSharesThePlanItShows() throws Exception {
        // Position 1 is the carousel's second card.
        shareFromCard(1);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog);
    }

    /** On a tablet the pager opened from the first card shares that card's plan. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void onATabletTheFirstCardsPagerSharesItsPlan() throws Exception {
        // An activity that accepts plain-text ACTION_SEND is registered so the share sheet has at
        // least one app row to tap.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        Program.installed(chat, send);
        PlanDetailActivity pager = shareFromCard(0);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog is laid out so that its app list has child views before the first one is
        // tapped.
        Program.layoutDialog(sheet);
        ((RecyclerView) sheet.findViewById(R.id.master_recycler_view)).getChildAt(0).performClick();
        Program.idle();
        String sent = org.robolectric.Shadows.shadowOf(pager).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The sent text must begin with the first plan's title, a space and an https link, which
        // ties card 0 to that plan.
        assertTrue(sent, sent.startsWith(standin.StandInData.INSTANCE.getPlans().get(0).getTitle() + " https://"));
    }

    /** Opens the recommended pager from a carousel card and taps its share arrow once it is enabled. */
    private PlanDetailActivity shareFromCard(int position) throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        RecyclerView home = recommendedHome(main);
        RecyclerView cards = Program.row(home, 0).findViewById(R.id.recycler_view);
        // Waits until the carousel holds a card at the requested position, so that row(cards,
        // position) exists.
        Program.until(() -> Program.count(cards) > position);
        Program.tap(Program.row(cards, position));
        PlanDetailActivity pager = Program.next(main, PlanDetailActivity.class);

        View share = pager.findViewById(R.id.iv_activity_share);
        // The tap happens only once the share arrow reports itself enabled.
        Program.until(share::isEnabled);
        Program.finger(share);
        return pager;
    }

    @Test
    public void searchListsThePlansWhoseTitleHoldsTheWords() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        PlanFragment tab = Program.tab(main, R.id.item_plan, PlanFragment.class);
        Program.tap(tab.requireView().findViewById(R.id.iv_plan_search));
        PlanSearchActivity search = Program.next(main, PlanSearchActivity.class);

        // The text field is found by walking the search view's tree, because the view with id
        // search_view may be a container or the field itself.
        AutoCompleteTextView query = queryField(search.findViewById(R.id.search_view));
        query.setText("in 4 days");
        // Sending IME_ACTION_SEARCH to the field runs the search the way the keyboard's search key
        // does.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView plans = search.findViewById(R.id.rv_list);
        // Every plan whose title contains the phrase exactly is expected. The screen must show
        // exactly that many rows, with the first match in data order in row 0.
        List<String> expected = titles(p -> p.getTitle().contains("in 4 days"));
        Program.until(() -> Program.count(plans) > 0);
        assertEquals(expected.size(), Program.count(plans));
        assertEquals(expected.get(0), ((android.widget.TextView) Program.row(plans, 0).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void aSearchTheServerDoesNotAnswerShowsTheErrorState() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        PlanFragment tab = Program.tab(main, R.id.item_plan, PlanFragment.class);
        Program.tap(tab.requireView().findViewById(R.id.iv_plan_search));
        PlanSearchActivity search = Program.next(main, PlanSearchActivity.class);
        standIns.stop();
        standIns = null;
        Program.serverDown();

        AutoCompleteTextView query = queryField(search.findViewById(R.id.search_view));
        query.setText("in 4 days");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        org.zalrivan.morningdew.view.LoadingLayout loading = search.findViewById(R.id.load_layout);
        Program.until(loading::isErrorVisible);
        // Besides showing the error state, the failed search must leave the list with no rows.
        assertEquals(0, Program.count(search.findViewById(R.id.rv_list)));
    }

    /**
     * Searches depth first: the view itself, then each child in order. Returns the first
     * AutoCompleteTextView it meets, or null when the tree holds none.
     */
    private static AutoCompleteTextView queryField(View view) {
        if (view instanceof AutoCompleteTextView) {
            return (AutoCompleteTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AutoCompleteTextView found = queryField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
