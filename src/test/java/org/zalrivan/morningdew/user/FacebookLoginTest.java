/*
 * Robolectric tests of the Facebook login started from the More tab of MainActivity, with StandIns
 * answering the API. The first test follows a successful sign-in: the login screen, the terms
 * dialog, the Facebook sign-in intent and its result, the server registration, the stored user and
 * the allow-sync dialog. The second covers a cancelled sign-in and a sign-in whose registration
 * fails because the server cannot be reached. Both store a signed-out Facebook user before launch,
 * and each test starts StandIns itself.
 */
package org.zalrivan.morningdew.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.FacebookAccount;
import com.facebook.login.LoginManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.more.MoreFragment;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.user.dataSource.UserRepository;

/** A signed-out user logs in with Facebook from the More tab; the account is registered, stored and its data merged. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /**
     * Stays null until a test starts it. The failure test sets it back to null after stopping it.
     */
    private standin.StandIns standIns;

    @Before
    public void freshInstall() throws Exception {
        // Only the install is reset here; each test starts its own server.
        Program.freshInstall();
    }

    @After
    public void stop() {
        Program.closeAll();
        // The check skips a server the test has already stopped and cleared.
        if (standIns != null) {
            standIns.stop();
        }
    }


    @Test
    public void facebookLoginRegistersStoresAndMergesTheAccount() throws Exception {
        standIns = standin.StandIns.start();
        // this device signed out of its Facebook account earlier: the start keeps it signed out
        User old = new User();
        old.setUserId("fb-7");
        old.setAccountType(1);
        old.setUserStatus(0);
        UserContext.Companion.getInstance().saveUser(old);
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        // For a signed-out user, tapping the avatar opens LoginFragment, which the assert below
        // requires.
        Program.tap(more.requireView().findViewById(R.id.iv_avatar));
        LoginFragment login = Program.fragment(main, LoginFragment.class);
        assertNotNull("the avatar opens the login", login);

        Program.tap(login.requireView().findViewById(R.id.v_fb_login));
        // The terms must be accepted before the Facebook sign-in activity is started.
        Program.press(DialogAction.POSITIVE); // the terms
        // The intent that started the sign-in is needed later to route the result back to it.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        // The sign-in asks for the email permission.
        assertTrue(signIn.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).contains("email"));

        // the Facebook sign-in screen (stand-in) answers with the account the user chose
        FacebookAccount account = new FacebookAccount("fb-42", "fb-token-42", "Ben", "Ode", "ben@example.org");
        // The result goes to the activity that started the sign-in, carrying the account under
        // EXTRA_ACCOUNT.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCOUNT, account));
        // The wait also checks the user id, because the earlier signed-out "fb-7" user is already
        // stored.
        Program.until(() -> UserContext.Companion.getInstance().isLoggedIn()
                && "fb-42".equals(UserContext.Companion.getInstance().getUserId()));

        // anyMatch is used because the start's anonymous registration may also be in the list.
        assertTrue(standIns.getApi().getRegistrations().stream().anyMatch(r -> "facebook".equals(r.get("kind"))));
        User stored = UserRepository.Companion.getInstance().getUserDao().getCurrentUser();
        assertEquals("fb-42", stored.getUserId());
        // Account type 1 marks a Facebook account, and status 1 means signed in.
        assertEquals(1, stored.getAccountType());
        assertEquals(1, stored.getUserStatus());
        // the server gave no avatar: the account's Facebook picture stands in
        assertEquals("https://graph.facebook.com/fb-42/picture?type=large", stored.getAvatar());

        // "allow sync?" - yes: this account's data is merged with the server (plans, notes, collections, growth)
        Program.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).getVisibility() == android.view.View.VISIBLE);
        // Pressing yes stores the choice at once, so isCurrentSyncAllowed can be checked without
        // waiting.
        Program.press(DialogAction.POSITIVE);
        assertTrue(UserRepository.Companion.getInstance().isCurrentSyncAllowed());
        // The merge is done when the server holds a record for the account, and after that the
        // login screen closes.
        Program.until(() -> standIns.getApi().getUsers().containsKey("fb-42"));
        Program.until(() -> Program.fragment(main, LoginFragment.class) == null);
    }

    /** The login dialog of a device signed out of its Facebook account, with the Facebook sign-in screen started. */
    private ShadowActivity.IntentForResult startFacebookSignIn(MainActivity main, LoginFragment login) throws Exception {
        // The same order as in the first test: the Facebook button first, then the terms.
        Program.tap(login.requireView().findViewById(R.id.v_fb_login));
        Program.press(DialogAction.POSITIVE); // the terms
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void aCancelledSignInOrAFailedRegistrationLeavesTheUserSignedOut() throws Exception {
        standIns = standin.StandIns.start();
        User old = new User();
        old.setUserId("fb-7");
        old.setAccountType(1);
        old.setUserStatus(0);
        UserContext.Companion.getInstance().saveUser(old);
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        Program.tap(more.requireView().findViewById(R.id.iv_avatar));
        LoginFragment login = Program.fragment(main, LoginFragment.class);
        // the start's anonymous registration of this signed-out device comes in first
        Program.until(() -> standIns.getApi().getRegistrations().stream().anyMatch(r -> "anonymous".equals(r.get("kind"))));
        // Counted after the anonymous registration, so any later change in size comes from the
        // Facebook attempts alone.
        int registered = standIns.getApi().getRegistrations().size();

        // the user backs out of the Facebook screen
        ShadowActivity.IntentForResult signIn = startFacebookSignIn(main, login);
        // A cancel carries no data intent.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // Runs the queued main-thread work so that the toast and state can be read right away.
        Program.idle();
        assertEquals(main.getString(R.string.user_cancel_login), ShadowToast.getTextOfLatestToast());
        assertFalse(UserContext.Companion.getInstance().isLoggedIn());
        // A cancelled sign-in sends nothing to the server.
        assertEquals(registered, standIns.getApi().getRegistrations().size());

        // signed in at Facebook, but the server cannot be reached: no account here, and the Facebook session is ended
        signIn = startFacebookSignIn(main, login);
        // The server is stopped before the result arrives, and the field is cleared so stop() does
        // not stop it a second time.
        standIns.stop();
        standIns = null;
        Program.serverDown();
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCOUNT, new FacebookAccount("fb-42", "fb-token-42", "Ben", "Ode", null)));
        Program.until(() -> main.getString(R.string.common_toast_error).equals(ShadowToast.getTextOfLatestToast()));
        // No current access token is left once the failed registration has ended the Facebook
        // session.
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(UserContext.Companion.getInstance().isLoggedIn());
        // The stored user is still the earlier signed-out account, not the one that failed.
        assertEquals("fb-7", UserRepository.Companion.getInstance().getUserDao().getCurrentUser().getUserId());
        // The login screen stays open, so the user can try again.
        assertFalse(Program.fragment(main, LoginFragment.class) == null);
    }
}
