/*
 * Opens the privacy page by way of More, then Settings, then tv_privacy. It checks that the
 * switches store their values where the rest of the app reads them: PrivacySettings for analytics
 * and crash reports, UserRepository for data sync, and PlatformPrivacyPrefs for the chat platform
 * listed on a sub-page. Each test starts the server first, since registration and the platform
 * list depend on it. Taps go to the row layouts rather than to the switches, and Program.idle
 * follows each step so that fragment transactions and listeners have run before anything is
 * checked.
 */
package org.zalrivan.morningdew.more;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.config.PrivacySettings;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.user.dataSource.UserRepository;

/** The privacy page (Settings -> privacy) switches data sync, analytics and crash reports; chat platform consent. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void privacySwitchesAreStored() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        // the session check registers the device first
        Program.until(() -> !standIns.getApi().getRegistrations().isEmpty()
                && !UserContext.Companion.getInstance().getUserId().isEmpty());
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        SettingFragment settings = Program.openItem(main, more, R.id.tv_more_setting, SettingFragment.class);
        settings.requireView().findViewById(R.id.tv_privacy).performClick();
        Program.idle();
        // Looked up after idle, because the click only schedules the fragment change.
        PrivacyFragment privacy = Program.fragment(main, PrivacyFragment.class);

        SwitchCompat analytics = privacy.requireView().findViewById(R.id.switch_analytics);
        SwitchCompat crash = privacy.requireView().findViewById(R.id.switch_crash);
        SwitchCompat sync = privacy.requireView().findViewById(R.id.switch_sync_user_data);
        // the release build has both reports on until the user says otherwise
        assertTrue(analytics.isChecked());
        assertTrue(crash.isChecked());
        assertFalse(sync.isChecked());
        // The page shows the id of the user registered above, which is why the test waits for a
        // non-empty id before opening it.
        assertEquals(UserContext.Companion.getInstance().getUserId(),
                ((TextView) privacy.requireView().findViewById(R.id.tv_user_id)).getText().toString());

        // Each row tap flips its own switch, so the two reports go off and sync goes on.
        privacy.requireView().findViewById(R.id.cl_analytics_layout).performClick();
        privacy.requireView().findViewById(R.id.cl_crash_layout).performClick();
        privacy.requireView().findViewById(R.id.cl_sync_layout).performClick();
        Program.idle();

        // stored where the next start reads them (analytics_enable, crash_enable)
        assertFalse(analytics.isChecked());
        assertFalse(crash.isChecked());
        assertFalse(PrivacySettings.getAnalyticsEnable());
        assertFalse(PrivacySettings.getCrashEnable());
        // the page's sync setting query may answer with the value it read before the tap
        Program.until(sync::isChecked);
        // The stored sync setting agrees with the switch once the query has settled.
        assertTrue(UserRepository.Companion.getInstance().isCurrentSyncAllowed());
    }

    @Test
    public void chatPlatformConsentIsStoredPerPlatform() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        SettingFragment settings = Program.openItem(main, more, R.id.tv_more_setting, SettingFragment.class);
        settings.requireView().findViewById(R.id.tv_privacy).performClick();
        Program.idle();
        PrivacyFragment privacy = Program.fragment(main, PrivacyFragment.class);
        privacy.requireView().findViewById(R.id.tv_allow_third_privacy).performClick();
        Program.idle();
        // Reached from the privacy page's tv_allow_third_privacy entry, after idle lets that
        // transaction run.
        ChatPrivacyFragment chat = Program.fragment(main, ChatPrivacyFragment.class);
        androidx.recyclerview.widget.RecyclerView list = chat.requireView().findViewById(R.id.rv_chat_privacy);
        // the platforms come with the app-start answer of the server
        Program.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        android.view.View root = list.getRootView();
        // A layout pass makes the RecyclerView create row 0, so findViewHolderForAdapterPosition
        // below finds it.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Program.idle();
        SwitchCompat platform = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_compat);
        assertEquals("tawk.to", platform.getText().toString());
        // The stored value, kept under the key chat, is read instead of assumed, and the switch
        // must mirror it.
        boolean before = org.zalrivan.morningdew.livechat.PlatformPrivacyPrefs.INSTANCE.isEnabled("chat");
        assertEquals(before, platform.isChecked());
        // One tap must invert exactly the stored value read before it.
        platform.performClick();
        Program.idle();
        assertEquals(!before, org.zalrivan.morningdew.livechat.PlatformPrivacyPrefs.INSTANCE.isEnabled("chat"));
    }
}
