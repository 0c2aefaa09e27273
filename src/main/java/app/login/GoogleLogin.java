/*
 * Runs Google Sign-In and reports the outcome to a GoogleLoginCallback. The client is configured
 * to request email, id and an ID token for the given web client id. startSignIn attaches a
 * headless SocialLoginFragment by tag and launches the sign-in intent from it. The host must
 * forward activity results to onActivityResult, which turns request code 99 into onSuccess,
 * onError or onCancel. signOut goes through the same client.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;

import org.zalrivan.morningdew.util.socialLogin.SocialLoginFragment;

import com.google.android.gms.tasks.Task;

public class GoogleLogin implements ActivityResultListener {

    /**
     * Marks results that belong to this sign-in; results with any other request code are ignored.
     */
    private static int REQUEST_CODE_SIGN_IN = 99;

    private GoogleSignInClient googleSignInClient;
    private SocialLoginFragment fragment;
    private FragmentManager fragmentManager;
    private GoogleLoginCallback callback;

    /**
     * Uses the fragment's context and its child fragment manager, so the headless fragment is
     * nested under it.
     */
    public GoogleLogin(String webClientId, Fragment fragment, GoogleLoginCallback callback) {
        this(webClientId, fragment.getContext(), fragment.getChildFragmentManager(), callback);
    }

    /**
     * An activity host uses its support fragment manager instead.
     */
    public GoogleLogin(String webClientId, FragmentActivity activity, GoogleLoginCallback callback) {
        this(webClientId, activity, activity.getSupportFragmentManager(), callback);
    }

    private GoogleLogin(String webClientId, Context context, FragmentManager fm, GoogleLoginCallback callback) {
        // requestIdToken needs the web client id so the returned account carries an ID token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestScopes(new Scope("email"))
                .requestIdToken(webClientId)
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);

        fragmentManager = fm;
        this.callback = callback;
    }

    private SocialLoginFragment attachFragment(FragmentManager fm) {
        // Looking the fragment up by tag reuses an existing one instead of adding a duplicate.
        Fragment fmFragment = fm.findFragmentByTag(SocialLoginFragment.TAG);
        if (fmFragment == null) {
            fmFragment = new SocialLoginFragment();
            ((SocialLoginFragment) fmFragment).setSocialLoginListener(this);
            fm.beginTransaction().add(fmFragment, SocialLoginFragment.TAG).commitNow();
        } else {
            try {
                ((SocialLoginFragment) fmFragment).setSocialLoginListener(this);
                if (!fmFragment.isAdded()) {
                    fm.beginTransaction().add(fmFragment, SocialLoginFragment.TAG).commitNow();
                }
            } catch (Exception e) {
                // Errors while re-binding or re-adding are only printed, and the found fragment is
                // still returned.
                e.printStackTrace();
            }

        }
        return (SocialLoginFragment) fmFragment;
    }

    private SocialLoginFragment getFragment() {
        if (fragment == null) {
            fragment = attachFragment(fragmentManager);
        }
        // The listener is re-set on every call in case another instance has bound the same tagged
        // fragment.
        fragment.setSocialLoginListener(this);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws when sign-in failed; the catch below reports this as
                    // onError with no detail.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        if (callback != null) {
                            callback.onSuccess(account);
                        }
                    } else {
                        // A null account without an exception is treated as an error as well.
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }
    }

    public void startSignIn() {
        // Launching from the fragment delivers the result to that fragment with code 99.
        getFragment().startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    public void signOut() {
        // The returned task is not observed, so completion of the sign-out is never reported.
        googleSignInClient.signOut();
    }
}
