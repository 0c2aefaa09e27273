package org.zalrivan.morningdew.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.user.dataSource.UserRepository;

/** At start MainActivity re-validates a signed-in account at the server (UserHelper.checkUserOnPower). */
@RunWith(RobolectricTestRunner.class)
public class AccountRevalidationTest {

    private standin.StandIns standIns;

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
        standIns = standin.StandIns.start();
    }

    @After
    public void stop() {
        Program.closeAll();
        standIns.stop();
    }

    /** An account signed in on an earlier run, as the login stored it. */
    private static void signedInEarlier(String userId, int accountType) {
        User user = new User();
        user.setUserId(userId);
        user.setAccountType(accountType);
        user.setUserStatus(1);
        user.setUserSignature("signature-of-" + userId);
        UserContext.Companion.getInstance().saveUser(user);
    }

    private Map<String, Object> lastRegistration() throws InterruptedException {
        Program.until(() -> !standIns.getApi().getRegistrations().isEmpty());
        return standIns.getApi().getRegistrations().get(standIns.getApi().getRegistrations().size() - 1);
    }

    @Test
    public void googleAccountIsRevalidatedAtStart() throws Exception {
        signedInEarlier("ann@example.com", 2);
        Program.launch();

        assertEquals("googleLogin", lastRegistration().get("kind"));
        Program.until(() -> !UserContext.Companion.getInstance().getClientId().isEmpty());
        // the server's answer is stored for the same account: its id and signature kept, the new client id taken
        User stored = UserRepository.Companion.getInstance().getUserDao().getCurrentUser();
        assertEquals("ann@example.com", stored.getUserId());
        assertEquals("signature-of-ann@example.com", stored.getUserSignature());
        assertEquals(lastRegistration().get("clientId"), stored.getClientId());
        assertEquals(1, stored.getUserStatus());
        assertTrue(UserContext.Companion.getInstance().isGoogleAccount());
    }

    @Test
    public void facebookAccountIsRevalidatedAtFacebooksEndpointAndStaysFacebook() throws Exception {
        signedInEarlier("fb-42", 1);
        Program.launch();

        assertEquals("facebookLogin", lastRegistration().get("kind"));
        Program.until(() -> !UserContext.Companion.getInstance().getClientId().isEmpty());
        User stored = UserRepository.Companion.getInstance().getUserDao().getCurrentUser();
        assertEquals("fb-42", stored.getUserId());
        // the next start must re-validate it at userFbLogin again, and a sign-out must end its Facebook session
        assertEquals(1, stored.getAccountType());
        assertTrue(UserContext.Companion.getInstance().isFacebookAccount());
    }
}
