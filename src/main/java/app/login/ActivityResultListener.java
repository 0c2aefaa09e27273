/*
 * Receives an activity's result: its request code, result code and returned Intent.
 */
package app.login;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
