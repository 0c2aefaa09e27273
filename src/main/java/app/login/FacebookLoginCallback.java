/*
 * Receives the outcome of a FacebookLogin: profile JSON with token, a Facebook error, or a cancel.
 */
package app.login;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import org.json.JSONObject;

public interface FacebookLoginCallback {
    void onSuccess(JSONObject object, AccessToken accessToken);

    void onError(FacebookException error);

    void onCancel();
}
