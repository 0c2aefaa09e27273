/*
 * Receives activity results and passes each one, after the base handling, to the listener set
 * through setSocialLoginListener; when no listener is set, the results are dropped.
 */
package org.zalrivan.morningdew.util.socialLogin;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.login.ActivityResultListener;

public class SocialLoginFragment extends Fragment {
    private ActivityResultListener listener;
    public static String TAG = "SocialLoginFragment";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listener != null)
            listener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the same fragment, and its listener, across configuration
        // changes.
        setRetainInstance(true);
    }

    public void setSocialLoginListener(ActivityResultListener listener) {
        this.listener = listener;
    }
}
