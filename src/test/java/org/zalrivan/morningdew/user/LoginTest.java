package org.zalrivan.morningdew.user;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.more.MoreFragment;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.user.dataSource.UserRepository;

/** A signed-out user logs in with Google from the More tab; the account is registered and its data merged. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void googleLoginRegistersTheAccountAndMergesItsData() throws Exception {
        standIns = standin.StandIns.start();
        // this device signed out of its Google account earlier: the start keeps it signed out
        User old = new User();
        old.setUserId("old@example.com");
        old.setAccountType(2);
        old.setUserStatus(0);
        UserContext.Companion.getInstance().saveUser(old);

        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        more.requireView().findViewById(R.id.iv_avatar).performClick();
        Program.idle();
        LoginFragment login = Program.fragment(main, LoginFragment.class);
        assertNotNull("the avatar of a signed-out user opens the login", login);

        login.requireView().findViewById(R.id.v_google_login).performClick();
        Program.idle();
        Program.press(DialogAction.POSITIVE); // the terms
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());

        // the sign-in screen (stand-in) answers with the account the user chose
        GoogleSignInAccount account = new GoogleSignInAccount("g-7", "id-token-7", "ann@example.com", "Ann Lee", null);
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT, account));
        Program.until(() -> UserContext.Companion.getInstance().isGoogleAccount()
                && UserContext.Companion.getInstance().isLoggedIn());

        // the start's anonymous registration of this signed-out device may come in after it
        assertTrue(standIns.getApi().getRegistrations().stream().anyMatch(r -> "google".equals(r.get("kind"))));
        assertEquals("ann@example.com", UserContext.Companion.getInstance().getUserId());

        // "allow sync?" - yes: sync is allowed for this account and its data is fetched
        Program.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Program.press(DialogAction.POSITIVE);
        assertTrue(UserRepository.Companion.getInstance().isCurrentSyncAllowed());
        Program.until(() -> standIns.getApi().getUsers().containsKey("ann@example.com"));
    }
}
