package app.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.g_2;
import com.facebook.h_2;
import com.facebook.i_2;
import com.facebook.l_2;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.e_2;

import java.util.ArrayList;
import java.util.List;

import org.zalrivan.morningdew.util.socialLogin.SocialLoginFragment;
import org.json.JSONObject;

/**
 * Runs the login through a SocialLoginFragment found by its TAG, so the activity result has to be
 * passed back into onActivityResult.
 */
public class FacebookLogin implements ActivityResultListener {

    private g_2 callbackManager;
    private LoginManager loginManager;
    private SocialLoginFragment fragment;
    private FragmentManager fragmentManager;
    private FacebookLoginCallback callback;

    public FacebookLogin(Fragment fragment, FacebookLoginCallback callback) {
        this(fragment.I(), callback);
    }

    private FacebookLogin(FragmentManager fm, FacebookLoginCallback callback) {
        callbackManager = g_2.a_2.a();
        loginManager = LoginManager.e();
        i_2.d();

        fragmentManager = fm;
        this.callback = callback;

        registerCallback();
    }

    /**
     * Reuses the fragment already registered under SocialLoginFragment.TAG, so repeated logins
     * don't stack fragments. The listener is rebound to this instance either way.
     */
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

    /**
     * Attached lazily on the first login, then cached for this instance.
     */
    private SocialLoginFragment getFragment() {
        if (fragment == null) {
            fragment = attachFragment(fragmentManager);
        }
        return fragment;
    }

    private void registerCallback() {
        loginManager.u(callbackManager, new h_2<e_2>() {
            @Override
            public void onSuccess(e_2 loginResult) {

                // Login alone yields only a token. The profile takes a second Graph request, and
                // callers get onSuccess only after it answers.
                GraphRequest request = GraphRequest.A(loginResult.a(), (object, response) -> {
                            handleUserInfo(loginResult, object, response);
                        }
                );
                Bundle parameters = new Bundle();
                // Fields are named explicitly because the Graph API returns only a minimal set
                // otherwise.
                parameters.putString("fields", "id,first_name,last_name,email,name");
                request.G(parameters);
                request.j();
            }

            private void handleUserInfo(e_2 loginResult, JSONObject object, l_2 response) {
                // Every result path drops the outcome silently when no callback was given.
                if (callback != null) {
                    callback.onSuccess(object, loginResult.a());
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void a(FacebookException exception) {
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called with the fragment's results, or none of the registered callbacks ever
        // fire.
        callbackManager.a(requestCode, resultCode, data);
    }

    public void logIn() {
        // email must stay in the permission list for the email field to come back.
        loginManager.A(LoginBehavior.NATIVE_WITH_FALLBACK);
        List<String> list = new ArrayList<>();
        list.add("public_profile");
        list.add("email");
        loginManager.o(getFragment(), list);
    }
}
