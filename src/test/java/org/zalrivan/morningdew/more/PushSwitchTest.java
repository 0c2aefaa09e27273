/*
 * Checks how the push switch on the settings page is tied to FirebaseMessaging topics, to the flag
 * FcmUtil stores and to the system notification permission. The first test records the topic set,
 * turns push off through a confirmation dialog and on again, and compares. The second starts with
 * notifications blocked, so the switch starts off and a tap goes through a permission request that
 * answer replies to. Each test performs its own fresh install, and stop closes the screens
 * afterwards.
 */
package org.zalrivan.morningdew.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.content.Context;
import androidx.appcompat.widget.SwitchCompat;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.Arrays;
import java.util.LinkedHashSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.fcm.FcmUtil;
import org.zalrivan.morningdew.util.LocaleUtil;

/** The push switch of the settings page drops and takes again the app's push topics, and follows the system's notification permission. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {

    @After
    public void stop() {
        Program.closeAll();
    }

    /**
     * Opens the settings page by tapping the More tab's tv_more_setting entry, then returns the
     * fragment that Program.fragment finds in main.
     */
    private static SettingFragment settings(MainActivity main) throws Exception {
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        Program.tap(more.requireView().findViewById(R.id.tv_more_setting));
        return Program.fragment(main, SettingFragment.class);
    }

    @Test
    public void turningPushOffDropsTheTopicsAndOnTakesThemAgain() throws Exception {
        Program.freshInstall();
        MainActivity main = Program.launch();
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // the first start takes the language, the four kinds of news and the region
        assertEquals(6, messaging.getTopics().size());
        // The region topic is covered only by the count of six above, not by name.
        assertTrue(messaging.getTopics().containsAll(Arrays.asList(LocaleUtil.INSTANCE.getSavedLocaleCode(),
                "latestPlan", "latestArticle", "latestVideo", "notification")));
        // Copied now because turning push off empties the topics reported, and turning on must
        // bring these same ones back.
        LinkedHashSet<String> topics = new LinkedHashSet<>(messaging.getTopics());

        SettingFragment page = settings(main);
        SwitchCompat push = page.requireView().findViewById(R.id.switch_fcm);
        assertTrue(push.isChecked());

        // Turning push off asks for confirmation first; the MaterialDialog's positive button
        // confirms it.
        page.requireView().findViewById(R.id.ll_switch_fcm).performClick();
        Program.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Program.idle();
        assertFalse(push.isChecked());
        assertFalse(FcmUtil.Companion.getFcmUtil().isScFcmEnable());
        assertTrue(messaging.getTopics().isEmpty());

        // Turning push on needs no confirmation: a single click takes the switch, the flag and all
        // topics back.
        page.requireView().findViewById(R.id.ll_switch_fcm).performClick();
        Program.idle();
        assertTrue(push.isChecked());
        assertTrue(FcmUtil.Companion.getFcmUtil().isScFcmEnable());
        assertEquals(topics, messaging.getTopics());
    }

    /** The system's permission dialog the app asks through, answered by the user. */
    private static void answer(MainActivity main, boolean allow) throws Exception {
        // Program.next gives the activity started from main that asks for the permission; the
        // request must be for POST_NOTIFICATIONS.
        Activity ask = Program.next(main);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        if (allow) {
            // On allow, the grant and the enabled notifications are set before the result is
            // delivered, so the app finds a system state that matches the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            shadowOf(manager()).setNotificationsEnabled(true);
        }
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Program.idle();
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void withNotificationsBlockedTheSwitchAsksForThePermissionAndFollowsTheAnswer() throws Exception {
        Program.freshInstall();
        // Blocked before launch, so the switch starts unchecked.
        shadowOf(manager()).setNotificationsEnabled(false);
        MainActivity main = Program.launch();
        SettingFragment page = settings(main);
        SwitchCompat push = page.requireView().findViewById(R.id.switch_fcm);
        assertFalse(push.isChecked());

        // refused: the app explains, and the user keeps the refusal
        shadowOf(main).clearNextStartedActivities();
        page.requireView().findViewById(R.id.ll_switch_fcm).performClick();
        Program.idle();
        answer(main, false);
        // A refusal brings up an explanation dialog; its negative button leaves push off.
        MaterialDialog explain = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.notifications_disabled_alert_title), explain.getTitleView().getText().toString());
        explain.getActionButton(DialogAction.NEGATIVE).performClick();
        Program.idle();
        assertFalse(push.isChecked());

        // allowed
        shadowOf(main).clearNextStartedActivities();
        // Same tap again, this time answered with allow, and the switch turns on.
        page.requireView().findViewById(R.id.ll_switch_fcm).performClick();
        Program.idle();
        answer(main, true);
        assertTrue(push.isChecked());
    }
}
