/*
 * Runs the More tab in a landscape 1280 by 800 dp configuration and checks where its pages open.
 * Each test starts from Program.freshInstall and ends with Program.closeAll, so no state carries
 * over between tests. The single test opens Settings, then About us, then Settings again. It
 * checks that both fragments stay in the tab's own container and that opening a page only switches
 * which one is hidden. It then taps the life tree and checks that it appears as a showing dialog
 * fragment and that no LifeTreeDetailActivity was started.
 */
package org.zalrivan.morningdew.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/** On a tablet the More tab opens its pages in its right pane, and the life tree as a dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TabletMoreTest {

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    @After
    public void stop() {
        Program.closeAll();
    }

    @Test
    public void pagesOpenInTheRightPaneBesideTheListAndTheLifeTreeAsADialog() throws Exception {
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        // The pane is looked up once, and each page opened later must have this same view as its
        // direct parent.
        View pane = more.requireView().findViewById(R.id.container_fragment);

        SettingFragment settings = Program.openItem(main, more, R.id.tv_more_setting, SettingFragment.class);
        assertTrue(Program.showing(settings));
        assertEquals(pane, settings.requireView().getParent());
        assertTrue(Program.showing(more));
        // No back-stack entry shows that the page was placed in the pane without a back-stack
        // transaction.
        assertTrue(main.getSupportFragmentManager().getBackStackEntryCount() == 0);

        AboutUsFragment about = Program.openItem(main, more, R.id.tv_more_about_us, AboutUsFragment.class);
        assertTrue(Program.showing(about));
        assertEquals(pane, about.requireView().getParent());
        assertTrue(settings.isHidden());
        // the list's item clicked again shows the page kept in the pane
        assertEquals(settings, Program.openItem(main, more, R.id.tv_more_setting, SettingFragment.class));
        // Opening Settings a second time returns the kept instance and only toggles visibility:
        // Settings shown, About us hidden.
        assertFalse(settings.isHidden());
        assertTrue(about.isHidden());

        more.requireView().findViewById(R.id.tv_life_tree).performClick();
        Program.idle();
        LifeTreeDetailFragment tree = Program.fragment(main, LifeTreeDetailFragment.class);
        assertNotNull(tree);
        assertTrue(tree.requireDialog().isShowing());
        // Drains every recorded activity start, not just the last one, so a LifeTreeDetailActivity
        // start anywhere in the test fails it; the loop ends when getNextStartedActivity returns
        // null.
        for (android.content.Intent started; (started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), LifeTreeDetailActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
