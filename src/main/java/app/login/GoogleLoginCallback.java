/*
 * Receives the outcome of a GoogleLogin: the account, an error without details, or a cancel.
 */
package app.login;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleLoginCallback {
    void onSuccess(GoogleSignInAccount account);

    void onError();

    void onCancel();
}
