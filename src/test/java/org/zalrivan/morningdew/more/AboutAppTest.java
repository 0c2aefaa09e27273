package org.zalrivan.morningdew.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/** S10: About the app shows the version and opens the open-source licences (assets/license.html). */
@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

    @After
    public void stop() {
        MoreScreens.closeAll();
    }

    @Test
    public void aboutTheAppShowsItsVersionAndTheLicences() throws Exception {
        MainActivity main = MoreScreens.launch();
        MoreFragment more = MoreScreens.openMore(main);
        AboutAppFragment about = MoreScreens.openItem(main, more, R.id.tv_about_app, AboutAppFragment.class);
        String version = MoreScreens.texts(about.requireView()).toString();
        assertTrue(version, version.contains(org.zalrivan.morningdew.BuildConfig.VERSION_NAME));

        about.requireView().findViewById(R.id.tv_source_license).performClick();
        MoreScreens.idle();
        LicenseFragment licence = MoreScreens.fragment(main, LicenseFragment.class);
        WebView page = licence.requireView().findViewById(R.id.wv_content);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Open source licenses"));
        assertTrue(html, html.contains("Material Components for Android"));
    }
}
