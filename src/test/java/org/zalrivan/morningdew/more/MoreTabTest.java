/*
 * Checks the recommended-apps list on the More tab, which the server's app-start answer fills, and
 * where a tap on each row leads. Each test starts the server, launches the main screen and
 * switches to the item_my tab. The list fills asynchronously, so its row count is awaited before
 * its rows are read or tapped. stop closes the screens, and the server if one was started.
 */
package org.zalrivan.morningdew.more;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/** The recommended apps of the app-start answer in the More tab, and opening one; the server switch stays hidden (AppSettings enabled). */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private standin.StandIns standIns;

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void moreTabListsTheRecommendedAppsAndHidesTheServerSwitch() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        RecyclerView apps = more.requireView().findViewById(R.id.rv_more_recommend);
        // Waits for both the adapter and its two rows, since the adapter may be attached only when
        // the answer arrives.
        Program.until(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() == 2);
        View root = apps.getRootView();
        // RecyclerView creates no row views until a measure and layout pass, so the root is given
        // a 1080 by 1920 size first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Program.idle();
        // Collects the texts shown in the rows, so the checks depend on the names and not on their
        // order.
        List<String> shown = Program.texts(apps);
        assertTrue(shown.toString(), shown.contains("Evening Prayer"));
        assertTrue(shown.toString(), shown.contains("Verse Cards"));
        assertEquals(View.GONE, more.requireView().findViewById(R.id.tv_more_switch_server).getVisibility());
    }

    @Test
    public void aRecommendedAppOpensWhenInstalledAndItsWebPageOtherwise() throws Exception {
        standIns = standin.StandIns.start();
        // Verse Cards (app.two) is installed with its launcher activity; a browser opens web pages
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cards = new ComponentName("app.two", "app.two.StartActivity");
        // With app.two's launcher activity registered, a tap on its row resolves to that
        // component; browserInstalled lets the web fallback resolve.
        Program.installed(cards, launcher);
        Program.browserInstalled();

        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        RecyclerView apps = more.requireView().findViewById(R.id.rv_more_recommend);
        Program.until(() -> Program.count(apps) == 2);
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        // Drains what the launch itself started, so the next getNextStartedActivity returns only
        // what a tap opened.
        while (started.getNextStartedActivity() != null) {
            // what the start opened
        }

        // Row 1 is Verse Cards, which is installed, so its launcher component is started.
        Program.tap(Program.row(apps, 1));
        Intent opened = started.getNextStartedActivity();
        assertEquals(cards, opened.getComponent());

        // Row 0, Evening Prayer, has no installed app, so a view intent for its web address is
        // started instead.
        Program.tap(Program.row(apps, 0));
        opened = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.app.example/evening", opened.getDataString());
    }
}
