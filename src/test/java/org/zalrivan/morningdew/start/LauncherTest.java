/*
 * Launches the app from its launcher intent under Robolectric and walks MainActivity's bottom bar.
 * The first test checks that SplashActivity finishes and forwards notification extras to
 * MainActivity, which shows HomeFragment with a filled feed and lays out the bar at the window's
 * bottom, below the fragment container, with five titles. The second delivers a wider
 * smallest-width configuration to a running controller and still switches tabs. The third waits
 * for an anonymous sign-in, stores a notebook, and clicks through Find, Plan, Note and More,
 * checking each tab's first content, that the switcher keeps the Home fragment, and the chat
 * button's visibility per tab.
 */
package org.zalrivan.morningdew.start;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.app.SplashActivity;
import org.zalrivan.morningdew.find.FindFragment;
import org.zalrivan.morningdew.home.HomeFragment;
import org.zalrivan.morningdew.more.MoreFragment;
import org.zalrivan.morningdew.note.NoteFragment;
import org.zalrivan.morningdew.plan.MyPlanFragment;
import org.zalrivan.morningdew.plan.PlanFragment;
import org.zalrivan.morningdew.plan.RecommendedPlanFragment;
import org.zalrivan.morningdew.note.datasource.NotebookRepository;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.user.dataSource.UserRepository;
import org.zalrivan.morningdew.view.CustomBottomBar.BottomBarView;

/** The launcher hands on to MainActivity, which opens on Home; the bottom bar switches the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Each test starts its own StandIns; the field stays null if a test fails before that, hence
     * the null check in stop.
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
    public void launcherOpensMainActivityWithItsExtrasOnTheHomeFeed() throws Exception {
        standIns = standin.StandIns.start();
        Intent launch = Program.launcherIntent();
        // The launcher intent must resolve to SplashActivity, not MainActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // a notification tapped while no MainActivity exists comes here with its extras
        launch.putExtra("type", "notification").putExtra("notificationId", "n-7");
        Activity splash = Program.open(SplashActivity.class, launch).get();
        // The splash screen closes itself as it hands on.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notification", next.getStringExtra("type"));
        assertEquals("n-7", next.getStringExtra("notificationId"));

        MainActivity main = Program.open(MainActivity.class, next).get();
        HomeFragment home = Program.fragment(main.getSupportFragmentManager(), HomeFragment.class);
        assertTrue(Program.showing(home));
        BottomBarView bar = main.findViewById(R.id.bottomBar);
        assertEquals(R.id.item_home, bar.getSelectedItemId());
        RecyclerView feed = home.requireView().findViewById(R.id.rv_list);
        // The Home feed must fill from the StandIns before the layout is checked.
        Program.until(() -> Program.count(feed) > 0);

        // the bar sits on screen under the tab, with its five titles
        Program.layout(main);
        assertTrue(bar.getHeight() > 0);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The bar's bottom edge must sit on the window's bottom: for example a 1920 px window with
        // the bar at y 1760 and 160 px high gives 1920.
        assertEquals(main.getWindow().getDecorView().getHeight(), at[1] + bar.getHeight());
        View container = main.findViewById(R.id.fragment_container);
        // The tab's container must end at or above the bar's top so the two never overlap.
        assertTrue(container.getBottom() <= bar.getTop());
        // The five titles are checked in bar order.
        assertEquals(Arrays.asList("Home", "Discover", "Plans", "Notes", "More"), Program.texts(bar));
    }

    @Test
    public void aPhoneUnfoldedToTabletWidthKeepsRunningAndItsTabsSwitch() throws Exception {
        standIns = standin.StandIns.start();
        // A controller is kept instead of the activity so the configuration change can be
        // delivered to the same instance.
        org.robolectric.android.controller.ActivityController<MainActivity> program = Program.launchController();
        // MainActivity takes a smallest-width change itself, without being recreated
        org.robolectric.RuntimeEnvironment.setQualifiers("sw840dp-w840dp-h900dp");
        // configurationChange hands the new configuration to the running activity; the tab switch
        // then must still work on program.get().
        program.configurationChange(org.robolectric.RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Program.tab(program.get(), R.id.item_find);
        assertTrue(Program.showing(Program.fragment(program.get().getSupportFragmentManager(), FindFragment.class)));
    }

    @Test
    public void eachBottomBarItemShowsItsTabWithItsFirstContent() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        HomeFragment home = Program.fragment(main.getSupportFragmentManager(), HomeFragment.class);
        BottomBarView bar = main.findViewById(R.id.bottomBar);
        // the start's session check signs the device in (anonymous account); its notebook is stored
        Program.until(() -> UserRepository.Companion.getInstance().getUserDao().getCurrentUser() != null
                && UserContext.Companion.getInstance().isLoggedIn());
        // Stored after sign-in so the Note tab's list later has at least one notebook.
        assertNotNull(NotebookRepository.Companion.getInstance().createNotebook("Psalms", "959595"));

        // The find sections
        main.findViewById(R.id.item_find).performClick();
        // Idling lets the fragment transaction started by the click run before the fragments are
        // checked.
        Program.idle();
        FindFragment find = Program.fragment(main.getSupportFragmentManager(), FindFragment.class);
        assertTrue(Program.showing(find));
        assertFalse(Program.showing(home));
        assertEquals(R.id.item_find, bar.getSelectedItemId());
        ViewPager sections = find.requireView().findViewById(R.id.view_pager);
        // The pager's adapter and pages arrive later, so the test waits for both before reading
        // the first title.
        Program.until(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 0);
        assertEquals("Featured", sections.getAdapter().getPageTitle(0));

        // Recommended plans from the server, my plans from the database
        main.findViewById(R.id.item_plan).performClick();
        Program.idle();
        PlanFragment plan = Program.fragment(main.getSupportFragmentManager(), PlanFragment.class);
        assertTrue(Program.showing(plan));
        assertFalse(Program.showing(find));
        ViewPager planPages = plan.requireView().findViewById(R.id.vp_plan_home);
        // Two pages: my plans and recommended.
        assertEquals(2, planPages.getAdapter().getCount());
        // signed out: the plan tab opens on "recommended"
        assertEquals(1, planPages.getCurrentItem());
        // The plan pages are nested, so they are found through the plan fragment's child fragment
        // manager.
        RecommendedPlanFragment recommended = Program.fragment(plan.getChildFragmentManager(), RecommendedPlanFragment.class);
        RecyclerView recommendedList = recommended.requireView().findViewById(R.id.rv_recommend_home);
        Program.until(() -> Program.count(recommendedList) > 0);
        MyPlanFragment mine = Program.fragment(plan.getChildFragmentManager(), MyPlanFragment.class);
        // ViewPager keeps the page next to the current one alive, so the my-plans page has a view
        // even though recommended is showing.
        assertNotNull(mine.getView());
        assertNotNull(mine.requireView().findViewById(R.id.rv_my_plan));

        // The notebooks stored for the signed-in device
        main.findViewById(R.id.item_note).performClick();
        Program.idle();
        NoteFragment note = Program.fragment(main.getSupportFragmentManager(), NoteFragment.class);
        assertTrue(Program.showing(note));
        assertFalse(Program.showing(plan));
        RecyclerView notebooks = note.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(notebooks) >= 1);

        // the More list
        main.findViewById(R.id.item_my).performClick();
        Program.idle();
        MoreFragment more = Program.fragment(main.getSupportFragmentManager(), MoreFragment.class);
        assertTrue(Program.showing(more));
        assertFalse(Program.showing(note));
        // Settings, feedback and about-us must all be visible on the More tab.
        for (int entry : new int[] {R.id.tv_more_setting, R.id.tv_more_feedback, R.id.tv_more_about_us}) {
            TextView item = more.requireView().findViewById(entry);
            assertEquals(View.VISIBLE, item.getVisibility());
        }
        assertEquals(R.id.item_my, bar.getSelectedItemId());

        // the switcher keeps each tab's fragment: Home is the one created at start, now hidden
        assertSame(home, Program.fragment(main.getSupportFragmentManager(), HomeFragment.class));
        assertTrue(home.isHidden());
        // Counting from 0 in bar order (Home 0, Find 1, Plan 2, Note 3, More 4), More is index 4.
        assertEquals(4, main.mFragmentSwitcher.getCurrentIndex());

        // back to Home and to Find: the chat button, hidden on the More tab, comes back each time
        View chat = main.findViewById(R.id.chat_float_btn);
        Program.until(() -> chat.getVisibility() != View.VISIBLE);
        for (int item : new int[] {R.id.item_home, R.id.item_find}) {
            main.findViewById(item).performClick();
            // Waiting for full alpha too means any show animation has ended before the next step.
            Program.until(() -> chat.getVisibility() == View.VISIBLE && chat.getAlpha() == 1f);
            assertEquals(item, bar.getSelectedItemId());
            // Going to Note between rounds hides the button again, so each round starts from the
            // hidden state; the run ends on Note.
            main.findViewById(R.id.item_note).performClick();
            Program.until(() -> chat.getVisibility() != View.VISIBLE);
        }
        assertTrue(Program.showing(Program.fragment(main.getSupportFragmentManager(), NoteFragment.class)));
    }
}
