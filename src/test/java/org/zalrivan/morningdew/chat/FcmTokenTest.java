package org.zalrivan.morningdew.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.fcm.FcmUtil;
import org.zalrivan.morningdew.fcm.MyFirebaseMessagingService;
import org.zalrivan.morningdew.util.LocaleUtil;

/** P-FCM4: the push token goes to the server once the device is registered, and again after Firebase renews it. */
@RunWith(RobolectricTestRunner.class)
public class FcmTokenTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void theTokenIsSentAfterRegistrationAndAgainAfterFirebaseRenewsIt() throws Exception {
        standIns = standin.StandIns.start();
        Program.freshInstall();
        FcmUtil fcm = FcmUtil.Companion.getFcmUtil();
        Program.launch();
        // The wait needs both conditions: the token was received, and the app marked it as synced.
        Program.until(() -> standIns.getApi().getFcmTokens().size() == 1 && fcm.isTokenSync());
        assertFalse(standIns.getApi().getFcmTokens().get(0).isEmpty());
        // containsAll allows extra topics but needs the saved locale code and the four fixed
        // topics.
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList(
                LocaleUtil.INSTANCE.getSavedLocaleCode(), "latestPlan", "latestArticle", "latestVideo", "notification")));
        // FcmUtil's topics come back as a string, here holding the JSON pair that maps planType to
        // latestPlan.
        assertTrue(fcm.getTopics().contains("\"planType\":\"latestPlan\""));

        // Firebase renews the token and tells the app's messaging service
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // Deleting the instance id first makes this call issue a different token, which getResult
        // reads straight away.
        String renewed = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(renewed);
        // A renewed token is no longer in sync until it has been sent.
        assertFalse(fcm.isTokenSync());

        // the next start sends it
        Program.closeAll();
        Program.launch();
        Program.until(() -> standIns.getApi().getFcmTokens().size() == 2 && fcm.isTokenSync());
        // Exactly two tokens: the first one from the earlier start, and the renewed one from this
        // start.
        assertEquals(2, standIns.getApi().getFcmTokens().size());
    }
}
