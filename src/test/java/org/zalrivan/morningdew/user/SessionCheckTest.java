package org.zalrivan.morningdew.user;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.DeviceIdManager;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.user.dataSource.UserContext;

/** At start MainActivity checks the session; a first run registers the device anonymously at the server. */
@RunWith(RobolectricTestRunner.class)
public class SessionCheckTest {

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
    public void firstStartRegistersTheDeviceAnonymously() throws Exception {
        standIns = standin.StandIns.start();
        Program.launch();
        // Both the recorded registration and the stored client id client-1 are required, since the
        // checks below read both.
        Program.until(() -> !standIns.getApi().getRegistrations().isEmpty()
                && "client-1".equals(UserContext.Companion.getInstance().getUser().getClientId()));

        Map<String, Object> registration = standIns.getApi().getRegistrations().get(0);
        assertEquals("anonymous", registration.get("kind"));
        // UserContext is a Kotlin class with a companion object, so Java reaches its shared
        // instance through Companion.
        User user = UserContext.Companion.getInstance().getUser();
        // the anonymous account is the device id, stored with the client id the server gave
        assertEquals(DeviceIdManager.get().getDeviceId(), user.getUserId());
        assertEquals(1, user.getUserStatus());
        // Account type 0, unlike the 2 carried by the signed-in users that LogoutTest and
        // ProfileTest store.
        assertEquals(0, user.getAccountType());
    }
}
