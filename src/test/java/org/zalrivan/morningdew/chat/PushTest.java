/*
 * Drives the app's push handling under Robolectric. MyFirebaseMessagingService.onMessageReceived
 * is fed RemoteMessage objects built from one data map, and the tests read back what the shadow
 * NotificationManager recorded, including the Intent saved behind each notification's content
 * PendingIntent. Two tests check only posting. The other two start StandIns and a MainActivity
 * through Program, deliver intents with ActivityController.newIntent, and then check which
 * activity was started next or which ids the StandIns api collected. The @After hook closes
 * Program and stops StandIns when a test started it, so no test inherits another's activities.
 */
package org.zalrivan.morningdew.chat;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.zalrivan.morningdew.AndroidStart;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.app.SplashActivity;
import org.zalrivan.morningdew.fcm.FcmUtil;
import org.zalrivan.morningdew.fcm.MyFirebaseMessagingService;

/** P-FCM1 receive a push message, P-FCM2 open it through MainActivity.handleFcmIntent. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Null unless a test starts it, which is why stop() checks before stopping.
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
     * Builds the data payload of an article push. Only lang varies, so a test can make it match or
     * differ from the app's topic language. The key unknownKey is there to prove it does not reach
     * the tap intent.
     */
    private static Map<String, String> articlePush(String lang) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "latestArticle");
        data.put("lang", lang);
        data.put("notificationId", "77");
        data.put("articleId", "1001");
        data.put("articleType", "article");
        data.put("mode", "article");
        data.put("summary", "A summary");
        data.put("unknownKey", "dropped");
        return data;
    }

    /**
     * Shadow of the application's NotificationManager, through which tests count the posted
     * notifications and read them back.
     */
    private static ShadowNotificationManager notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager);
    }

    @Test
    public void aPushWithANotificationIsShownOnItsChannelAndOpensTheSplashWithItsData() throws Exception {
        // Providers are set up before the service is created. This test runs without StandIns or a
        // launched activity.
        AndroidStart.providers();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // The message has both a data part and a notification part; the notification's title and
        // body are what the assertions below compare.
        service.onMessageReceived(new RemoteMessage(articlePush("en"),
                new RemoteMessage.Notification("New article", "Read it now", null)));

        ShadowNotificationManager shadow = notifications();
        assertEquals(1, shadow.size());
        // The channel must exist on the manager, not only be named on the notification.
        assertNotNull(((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("fcm_channel_id"));
        Notification n = shadow.getAllNotifications().get(0);
        assertEquals("fcm_channel_id", n.getChannelId());
        assertEquals("New article", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it now", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the Intent wrapped in the content PendingIntent, which is what a
        // tap would deliver.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // no MainActivity is running: the tap starts the app from its splash
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("latestArticle", tap.getStringExtra("type"));
        assertEquals("1001", tap.getStringExtra("articleId"));
        assertEquals("77", tap.getStringExtra("notificationId"));
        // Only recognised keys are copied into the tap intent, so unknownKey from articlePush must
        // be absent.
        assertNull(tap.getStringExtra("unknownKey"));
    }

    @Test
    public void dataOnlyOrUntypedPushesPostNothing() throws Exception {
        AndroidStart.providers();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Three messages, none of which may post: data without a notification part, a type other
        // than latestArticle, and no type at all. The map is reused, so the third message is the
        // second one minus its type.
        service.onMessageReceived(new RemoteMessage(articlePush("en"), null));
        Map<String, String> untyped = articlePush("en");
        untyped.put("type", "somethingElse");
        service.onMessageReceived(new RemoteMessage(untyped, new RemoteMessage.Notification("t", "b", null)));
        untyped.remove("type");
        service.onMessageReceived(new RemoteMessage(untyped, new RemoteMessage.Notification("t", "b", null)));

        // The count is zero across all three messages.
        assertEquals(0, notifications().size());
    }

    @Test
    public void tappingAnArticlePushWhileTheAppRunsOpensTheArticle() throws Exception {
        standIns = standin.StandIns.start();
        ActivityController<MainActivity> running = Program.launchController();
        MainActivity main = running.get();
        // The push's lang is taken from the stored topics, so this tap passes the language check
        // exercised in the last test.
        String lang = FcmUtil.Companion.getFcmUtil().getTopicsModel().getLang();

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(articlePush(lang),
                new RemoteMessage.Notification("New article", "Read it now", null)));
        Notification n = notifications().getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // With MainActivity running, the tap targets it rather than SplashActivity.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Drops the activities started during launch, so the next started one is the one the tap
        // caused.
        shadowOf(main).clearNextStartedActivities();

        // Android hands a running singleTask activity the tap through onNewIntent
        running.newIntent(tap);
        Program.idle();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        // The class is matched by name suffix only.
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().endsWith("ArticleDetailActivity"));
    }

    @Test
    public void openingAPushReportsItsIdToTheServerButAPushInAnotherLanguageIsIgnored() throws Exception {
        standIns = standin.StandIns.start();
        ActivityController<MainActivity> controller = Program.launchController();
        MainActivity main = controller.get();
        String lang = FcmUtil.Companion.getFcmUtil().getTopicsModel().getLang();
        shadowOf(main).clearNextStartedActivities();

        Intent other = new Intent(main, MainActivity.class);
        // Picks a language unlike the app's: cn when the app is in en, otherwise en.
        for (Map.Entry<String, String> e : articlePush(lang.equals("en") ? "cn" : "en").entrySet()) {
            other.putExtra(e.getKey(), e.getValue());
        }
        // Uses id 88 instead of 77, so the statistics check below can tell whether this intent was
        // reported.
        other.putExtra("notificationId", "88");
        controller.newIntent(other);
        Program.idle();
        // A push in another language starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Built by hand like the intent above, but this one carries the matching language and id
        // 77.
        Intent tap = new Intent(main, MainActivity.class);
        for (Map.Entry<String, String> e : articlePush(lang).entrySet()) {
            tap.putExtra(e.getKey(), e.getValue());
        }
        controller.newIntent(tap);
        // Waits until the api has received 77. The singleton list then shows that 88 was never
        // reported and 77 was reported exactly once.
        Program.until(() -> standIns.getApi().getNotificationStatistics().contains("77"));
        assertEquals(java.util.Collections.singletonList("77"), standIns.getApi().getNotificationStatistics());
    }
}
