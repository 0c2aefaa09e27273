package org.zalrivan.morningdew.start;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zalrivan.morningdew.api.model.AppStartModel;
import org.zalrivan.morningdew.app.AppStart;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.user.dataSource.UserRepository;

/** The start's other jobs: back twice to exit, network change, date change, the session check. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void backTwiceOnATabExitsAndTheSecondPressCountsForTwoSeconds() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();

        main.onBackPressed();
        Program.idle();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // after two seconds the first press is forgotten
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        Program.idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Program.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkComingBackReloadsTheAppStartDataAndNoNetworkDoesNot() throws Exception {
        standIns = standin.StandIns.start();
        // MainActivity's start loads the app-start data: its answer comes back first (the value may be an earlier test's)
        AppStartModel earlier = AppStart.INSTANCE.getAppStartData().getValue();
        MainActivity main = Program.launch();
        Program.until(() -> AppStart.INSTANCE.getAppStartData().getValue() != earlier);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // offline: the change is seen but nothing is loaded
        android.net.NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppStartModel before = AppStart.INSTANCE.getAppStartData().getValue();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            Program.idle();
        }
        assertSame(before, AppStart.INSTANCE.getAppStartData().getValue());

        // back online: MainActivity's receiver loads the app-start data again
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Program.until(() -> AppStart.INSTANCE.getAppStartData().getValue() != before);
        assertEquals(200, AppStart.INSTANCE.getAppStartData().getValue().getStatus());
    }

    @Test
    public void aDateOrTimeChangeReachesTheRunningMainScreen() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        Context app = RuntimeEnvironment.getApplication();

        // another clock broadcast is not a date change
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        Program.idle();
        assertNull(main.getViewModel().getDateTimeChanged().getValue());

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        Program.idle();
        assertEquals(Boolean.TRUE, main.getViewModel().getDateTimeChanged().getValue());

        // with no main screen alive the change goes nowhere, without failing
        Program.closeAll();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Program.idle();
    }

    @Test
    public void theStartChecksTheSessionAndStoresTheAnonymousUser() throws Exception {
        standIns = standin.StandIns.start();
        Program.launch();
        // UserHelper.checkUserOnPower: no signed-in account, so the device registers anonymously
        Program.until(() -> {
            org.zalrivan.morningdew.entity.User user =
                    UserRepository.Companion.getInstance().getUserDao().getCurrentUser();
            return user != null && !user.getUserId().isEmpty();
        });
        // an anonymous (default) account, no Facebook or Google sign-in
        assertEquals(0, UserRepository.Companion.getInstance().getUserDao().getCurrentUser().getAccountType());
    }
}
