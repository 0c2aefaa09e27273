/*
 * Checks which FCM topics the app subscribes to after a fresh install, and again after a language
 * change, a time-zone change and a restart. The default TimeZone is JVM-wide state, so the field
 * captures it and @After restores it before closing Program. The first launch runs in a New York
 * zone and English. The test then picks row 0 of the language list, switches the zone to Taipei,
 * closes everything and launches again, and finally compares the topic set and the TopicsModel
 * kept by FcmUtil.
 */
package org.zalrivan.morningdew.chat;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.fcm.FcmUtil;
import org.zalrivan.morningdew.fcm.TopicsModel;
import org.zalrivan.morningdew.more.LanguageFragment;
import org.zalrivan.morningdew.more.MoreFragment;

/** P-FCM4 topics: the language and region topics follow the app's language and the time zone; the news topics stay. */
@RunWith(RobolectricTestRunner.class)
public class PushTopicsTest {

    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        TimeZone.setDefault(zone);
        Program.closeAll();
    }

    @Test
    public void anotherLanguageAndTimeZoneSwapTheirTopicsAtTheNextStart() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Program.freshInstall();
        MainActivity main = Program.launch();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Topics are compared as sets, so the order getTopics returns does not matter.
        assertEquals(new HashSet<>(Arrays.asList("en", "america", "latestPlan", "latestArticle", "latestVideo", "notification")),
                messaging.getTopics());

        // the user picks Chinese (Taiwan) in More -> language (the app restarts) and travels to Taipei
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        LanguageFragment page = Program.openItem(main, more, R.id.tv_more_lang, LanguageFragment.class);
        // The assertions below expect row 0 to yield the cn language.
        Program.row((RecyclerView) page.requireView().findViewById(R.id.rv_list), 0).performClick();
        Program.idle();
        // The zone is changed after the language pick and before the relaunch, so both changes
        // apply at the same next start.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        Program.closeAll();
        Program.launch();

        // Only the language and region topics change; the four news topics stay subscribed.
        assertEquals(new HashSet<>(Arrays.asList("cn", "asia", "latestPlan", "latestArticle", "latestVideo", "notification")),
                messaging.getTopics());
        TopicsModel stored = FcmUtil.Companion.getFcmUtil().getTopicsModel();
        assertEquals("cn", stored.getLang());
        assertEquals("asia", stored.getArea());
    }
}
