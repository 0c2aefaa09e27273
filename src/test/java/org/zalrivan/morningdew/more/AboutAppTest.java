/*
 * Robolectric tests of the More tab's about screens: the app version and licence page, the layout
 * and taps of the about links, the about-us page loaded from StandIns, and the share sheet. Each
 * test starts from Program.freshInstall() and ends with Program.closeAll(). Two helpers work in
 * window coordinates. bounds gives a view's rectangle, and touch sends a down and an up at a
 * view's centre through the decor view. Because window hit testing then picks the target, a tap
 * reaches whatever view lies under that point, not only the one passed in.
 */
package org.zalrivan.morningdew.more;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.util.PolicyLinkUtil;

/** About us, about the app (version, open-source licences in assets/license.html), share the app. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

    /**
     * Runs before every test, so state from one test does not carry into the next.
     */
    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    @After
    public void stop() {
        Program.closeAll();
    }

    @Test
    public void aboutTheAppShowsItsVersionAndTheLicences() throws Exception {
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        AboutAppFragment about = Program.openItem(main, more, R.id.tv_about_app, AboutAppFragment.class);
        // Every text of the about view joined into one string, which must contain the build's
        // version name.
        String version = Program.texts(about.requireView()).toString();
        assertTrue(version, version.contains(org.zalrivan.morningdew.BuildConfig.VERSION_NAME));

        about.requireView().findViewById(R.id.tv_source_license).performClick();
        // Lets the fragment transaction the click queued run before the licence fragment is looked
        // up.
        Program.idle();
        LicenseFragment licence = Program.fragment(main, LicenseFragment.class);
        WebView page = licence.requireView().findViewById(R.id.wv_content);
        // The licence page is put in with loadDataWithBaseURL, so the shadow's last such call
        // holds its HTML.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Open source licenses"));
        assertTrue(html, html.contains("Material Components for Android"));
    }

    /** A finger on the middle of the view, as the screen hands it to the window. */
    private static void touch(MainActivity main, View view) {
        // Fills at with the view's x and y in the window, e.g. a view at (100, 200) sized 80 by 40
        // is touched at (140, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatched to the decor view rather than the view itself, so window hit testing decides
        // which view gets the tap.
        View window = main.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, making a short press with no
        // movement.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Program.idle();
    }

    /**
     * For a view at (100, 200) sized 80 by 40 the result is Rect(100, 200, 180, 240).
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void theAboutLinksLieApartAndATapOpensEach() throws Exception {
        Program.browserInstalled();

        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        AboutAppFragment about = Program.openItem(main, more, R.id.tv_about_app, AboutAppFragment.class);
        // Without a layout pass the views could have zero sizes, and empty rectangles never
        // intersect, so the checks below would pass no matter where the links lie.
        Program.layout(main);
        View terms = about.requireView().findViewById(R.id.tv_terms_use);
        View privacy = about.requireView().findViewById(R.id.tv_privacy_policy);
        View licences = about.requireView().findViewById(R.id.tv_source_license);
        // Rect.intersects is true only for overlapping areas; links sharing just an edge pass.
        assertFalse(Rect.intersects(bounds(terms), bounds(privacy)));
        assertFalse(Rect.intersects(bounds(privacy), bounds(licences)));
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the activities started during launch, so each later read returns the one started
        // by that tap.
        while (started.getNextStartedActivity() != null) {
            // what the start opened
        }

        touch(main, terms);
        // The terms tap must start an activity whose data is exactly the terms-of-use URL.
        assertEquals(PolicyLinkUtil.getTermsOfUseUrl(), started.getNextStartedActivity().getDataString());
        touch(main, privacy);
        assertEquals(PolicyLinkUtil.getPrivacyPolicyUrl(), started.getNextStartedActivity().getDataString());
        touch(main, licences);
        // The licences link opens a fragment inside main rather than starting an activity.
        assertNotNull(Program.fragment(main, LicenseFragment.class));
    }

    @Test
    public void aboutUsShowsTheServersPage() throws Exception {
        // Local to this test and stopped in finally, so a failed assertion still ends them.
        standin.StandIns standIns = standin.StandIns.start();
        try {
            MainActivity main = Program.launch();
            MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
            AboutUsFragment about = Program.openItem(main, more, R.id.tv_more_about_us, AboutUsFragment.class);
            WebView page = about.requireView().findViewById(R.id.wv_content);
            // The page is loaded only after the server answers, so the test waits for a first
            // loadDataWithBaseURL call.
            Program.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("Morning Dew brings a short reading"));
        } finally {
            standIns.stop();
        }
    }

    @Test
    public void shareTheAppOpensTheShareSheetWithTheAppLink() throws Exception {
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        ShareAppFragment share = Program.openItem(main, more, R.id.tv_more_share_app, ShareAppFragment.class);
        share.requireView().findViewById(R.id.tv_share).performClick();
        Program.idle();
        // The latest dialog shown; String.valueOf keeps the failure message readable when it is
        // null.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(sheet), sheet instanceof org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog);
        assertTrue(sheet.isShowing());
    }
}
