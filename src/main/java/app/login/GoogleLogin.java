package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.c_2;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;

import org.zalrivan.morningdew.util.socialLogin.SocialLoginFragment;

import v4.g_2;

/**
 * Starts sign-in from a SocialLoginFragment, so the result comes back through onActivityResult
 * tagged with REQUEST_CODE_SIGN_IN.
 */
public class GoogleLogin implements ActivityResultListener {

    /**
     * Only results carrying this code are handled. Any other result is ignored.
     */
    private static int REQUEST_CODE_SIGN_IN = 99;

    private c_2 googleSignInClient;
    private SocialLoginFragment fragment;
    private FragmentManager fragmentManager;
    private GoogleLoginCallback callback;

    public GoogleLogin(String webClientId, Fragment fragment, GoogleLoginCallback callback) {
        this(webClientId, fragment.J(), fragment.I(), callback);
    }

    public GoogleLogin(String webClientId, FragmentActivity activity, GoogleLoginCallback callback) {
        this(webClientId, activity, activity.C(), callback);
    }

    private GoogleLogin(String webClientId, Context context, FragmentManager fm, GoogleLoginCallback callback) {
        // The email scope is requested explicitly, and webClientId is the only option the caller
        // supplies.
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .b()
                .c()
                .f(new Scope("email"))
                .d(webClientId)
                .a();
        googleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(context, gso);

        fragmentManager = fm;
        this.callback = callback;
    }

    private SocialLoginFragment attachFragment(FragmentManager fm) {
        Fragment fmFragment = fm.e0(SocialLoginFragment.TAG);
        if (fmFragment == null) {
            fmFragment = new SocialLoginFragment();
            ((SocialLoginFragment) fmFragment).setSocialLoginListener(this);
            fm.k().e(fmFragment, SocialLoginFragment.TAG).k();
        } else {
            try {
                ((SocialLoginFragment) fmFragment).setSocialLoginListener(this);
                if (!fmFragment.v0()) {
                    fm.k().e(fmFragment, SocialLoginFragment.TAG).k();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return (SocialLoginFragment) fmFragment;
    }

    private SocialLoginFragment getFragment() {
        if (fragment == null) {
            fragment = attachFragment(fragmentManager);
        }
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than OK and CANCELED produce no callback at all.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                g_2<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.b(data);
                // Any failure while resolving the account, not only ApiException, becomes onError
                // with no details.
                try {
                    GoogleSignInAccount account = task.m(ApiException.class);
                    if (account != null) {
                        if (callback != null) {
                            callback.onSuccess(account);
                        }
                    } else {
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
        // Launched from the fragment rather than the activity, so the result reaches the fragment
        // that holds this listener.
        getFragment().startActivityForResult(googleSignInClient.o(), REQUEST_CODE_SIGN_IN);
    }

    public void signOut() {
        googleSignInClient.p();
    }
}
