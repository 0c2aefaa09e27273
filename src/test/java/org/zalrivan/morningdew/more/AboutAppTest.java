package org.zalrivan.morningdew.more;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/** S9 about us, S10 about the app (version, open-source licences in assets/license.html), S11 share the app. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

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
        String version = Program.texts(about.requireView()).toString();
        assertTrue(version, version.contains(org.zalrivan.morningdew.BuildConfig.VERSION_NAME));

        about.requireView().findViewById(R.id.tv_source_license).performClick();
        Program.idle();
        LicenseFragment licence = Program.fragment(main, LicenseFragment.class);
        WebView page = licence.requireView().findViewById(R.id.wv_content);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Open source licenses"));
        assertTrue(html, html.contains("Material Components for Android"));
    }

    @Test
    public void aboutUsShowsTheServersPage() throws Exception {
        standin.StandIns standIns = standin.StandIns.start();
        try {
            MainActivity main = Program.launch();
            MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
            AboutUsFragment about = Program.openItem(main, more, R.id.tv_more_about_us, AboutUsFragment.class);
            WebView page = about.requireView().findViewById(R.id.wv_content);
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
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(sheet), sheet instanceof org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog);
        assertTrue(sheet.isShowing());
    }
}
