/*
 * Runs a Facebook login from a host fragment, then fetches the user's profile before reporting to
 * a FacebookLoginCallback. The constructor registers one login callback with the shared
 * LoginManager. logIn attaches a headless SocialLoginFragment and starts the login from it. The
 * host must pass activity results to onActivityResult, which hands them to the CallbackManager so
 * that success, cancel or error fires. On success an async /me request fetches id, names and
 * email, and the JSON is passed on with the access token. A Graph error is routed to onError
 * instead.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.zalrivan.morningdew.util.socialLogin.SocialLoginFragment;
import org.json.JSONObject;

public class FacebookLogin implements ActivityResultListener {

    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private SocialLoginFragment fragment;
    private FragmentManager fragmentManager;
    private FacebookLoginCallback callback;

    public FacebookLogin(Fragment fragment, FacebookLoginCallback callback) {
        this(fragment.getChildFragmentManager(), callback);
    }

    private FacebookLogin(FragmentManager fm, FacebookLoginCallback callback) {
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        FacebookSdk.fullyInitialize();

        fragmentManager = fm;
        this.callback = callback;

        // The callback is registered once here, so it is already in place before any logIn call.
        registerCallback();
    }

    private SocialLoginFragment attachFragment(FragmentManager fm) {
        // Looking the fragment up by tag reuses one that is already present, so repeated calls do
        // not stack duplicate fragments.
        Fragment fmFragment = fm.findFragmentByTag(SocialLoginFragment.TAG);
        if (fmFragment == null) {
            fmFragment = new SocialLoginFragment();
            ((SocialLoginFragment) fmFragment).setSocialLoginListener(this);
            // commitNow attaches the fragment synchronously, so the login can be started from it
            // straight away.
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
        // The listener is re-set on every call because another instance may have bound the same
        // tagged fragment in the meantime.
        fragment.setSocialLoginListener(this);
        return fragment;
    }

    private void registerCallback() {
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // The lambda runs when the Graph response arrives, using the token from this login
                // result.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                            handleUserInfo(loginResult, object, response);
                        }
                );
                Bundle parameters = new Bundle();
                // Only these five profile fields are asked for in the response.
                parameters.putString("fields", "id,first_name,last_name,email,name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            private void handleUserInfo(LoginResult loginResult, JSONObject object, GraphResponse response) {
                // A Graph error takes precedence, so the JSON object is not delivered when the
                // request failed.
                if (response != null && response.getError() != null) {
                    onError(response.getError());
                    return;
                }
                // With no callback set, the result is dropped silently.
                if (callback != null) {
                    callback.onSuccess(object, loginResult.getAccessToken());
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, none of the login callbacks registered above ever fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logIn() {
        // Uses the native app first and falls back to a web login when that is not possible.
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        List<String> list = new ArrayList<>();
        list.add("public_profile");
        list.add("email");
        // The login is started from the headless fragment, so its activity result returns to that
        // fragment.
        loginManager.logInWithReadPermissions(getFragment(), list);
    }
}
