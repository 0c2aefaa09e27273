/*
 * Shows short toasts from any thread by posting to the main-thread executor, keeping one static
 * Toast so each new message cancels the previous one.
 */
package org.zalrivan.morningdew.util;

import android.content.Context;
import android.widget.Toast;

import org.zalrivan.morningdew.app.AppExecutors;

public class ToastUtil {
    private static Toast toast;

    private static void showToast(Context context, int resId) {
        if (toast != null) {
            toast.cancel();
        }
        if (context != null) {
            // Duration 0 is Toast.LENGTH_SHORT; a null context only cancels the old toast.
            toast = Toast.makeText(context, resId, 0);
            toast.show();
        }
    }

    public static void showToastAsync(final Context context, final int resId) {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            public void run() {
                ToastUtil.showToast(context, resId);
            }
        });
    }
}
