/*
 * Puts something in each store that CacheRemover.clearAppData clears: a synced push token and
 * topics, a preference, a file inside the cache, and the App.db database. It then runs the
 * clearing and checks that each is gone, that a toast was shown, and that the launcher activity
 * was started again as a new task. The last step ends the process, so a SecurityManager that
 * throws on exit is installed around the call. The test then keeps running queued work until that
 * exception surfaces or 30 seconds pass. The field keeps the previous manager so stop() restores
 * it even when the test fails midway.
 */
package org.zalrivan.morningdew.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.fcm.FcmUtil;
import org.zalrivan.morningdew.more.cleanAppData.CacheRemover;

/**
 * Clear all app data. The More tab reaches it only through its server-switch item, which this
 * (release) build hides; what that item runs is CacheRemover.clearAppData: databases, preferences and
 * the push id go, the caches are emptied, and the app starts again in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearAppDataTest {

    /**
     * Null until the test records it; stop() then sets null, which leaves no manager installed.
     */
    private SecurityManager before;

    @After
    public void stop() {
        // Restored before closeAll, so closing runs under the usual manager.
        System.setSecurityManager(before);
        Program.closeAll();
    }

    @Test
    public void clearingAllDataEmptiesTheStoresAndRestartsTheApp() throws Exception {
        Program.freshInstall();
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        // The switch-server item is hidden in this build, so clearAppData is called directly
        // below.
        assertFalse(Program.shown(more.requireView(), R.id.tv_more_switch_server));

        Application app = RuntimeEnvironment.getApplication();
        // Set true first, so isTokenSync() being false afterwards shows the clearing reset it.
        FcmUtil.Companion.getFcmUtil().setTokenSync(true);
        app.getSharedPreferences("SpiritualGrowth", Context.MODE_PRIVATE).edit().putInt("totalDays", 4).commit();
        // A nested cache file of 64 zero bytes; its absence afterwards shows the clearing reaches
        // into subdirectories of the cache.
        File cached = new File(app.getCacheDir(), "retrofit/page");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[64]);
        }
        // Both preconditions hold before clearing, so their absence afterwards comes from
        // clearAppData.
        assertTrue(app.getDatabasePath("App.db").exists());
        assertFalse(FcmUtil.Companion.getFcmUtil().getTopics().isEmpty());
        // Drops earlier starts so that the next started activity read at the end is the restart.
        shadowOf(app).clearNextStartedActivities();

        // the end of the process is the last step: here it is caught instead of ending the test JVM
        before = System.getSecurityManager();
        // checkExit turns the process end into a SecurityException; the empty permission checks
        // let every other operation through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("process end");
            }

            // Overridden as no-ops because the default checks could deny operations the app and
            // Robolectric make while the manager is installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        // The process end does not happen inside this call; it surfaces later from work run by
        // Program.pass.
        CacheRemover.Companion.clearAppData();
        SecurityException end = null;
        // A 30 000 ms deadline, so a clearing that never ends the process fails the assertion
        // instead of hanging.
        long until = System.currentTimeMillis() + 30_000;
        while (end == null && System.currentTimeMillis() < until) {
            // Sleeps 30 ms between passes so work on other threads can post its next step.
            Thread.sleep(30);
            try {
                // Runs queued work for 50 ms; the exit check thrown from that work is caught here
                // and ends the loop.
                Program.pass(50);
            } catch (SecurityException e) {
                end = e;
            }
        }
        // Restored straight away, before any assertion can throw.
        System.setSecurityManager(before);
        assertNotNull("the app ends its process", end);

        assertFalse(app.getDatabasePath("App.db").exists());
        assertTrue(app.getSharedPreferences("SpiritualGrowth", Context.MODE_PRIVATE).getAll().isEmpty());
        // The topics read back as an empty string once cleared.
        assertEquals("", FcmUtil.Companion.getFcmUtil().getTopics());
        assertFalse(FcmUtil.Companion.getFcmUtil().isTokenSync());
        assertFalse(cached.exists());
        assertEquals(app.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
        // the launcher activity is started again, as a new task
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(Program.launcherIntent().getComponent(), restart.getComponent());
        // A non-zero result of the mask means FLAG_ACTIVITY_CLEAR_TASK is set on the restart.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
