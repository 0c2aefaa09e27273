// Stands in for XXPermissions (com.hjq.permissions, not served): opens the system page where the user
// grants a permission, and reports on return whether it is granted.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class XXPermissions {

    private static final int REQUEST_CODE = 0x5A5A;

    private XXPermissions() {
    }

    public static void startPermissionActivity(Activity activity, String permission, OnPermissionPageCallback callback) {
        PageFragment fragment = new PageFragment();
        fragment.permission = permission;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    /**
     * Unlike XXPermissions, whose public isGranted takes a Context and any number of permissions,
     * this one is package-private and checks one permission for an Activity; below Android 12 the
     * exact-alarm permission falls through to checkSelfPermission here, whereas XXPermissions
     * counts it as granted on those versions.
     */
    static boolean isGranted(Activity activity, String permission) {
        if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            return NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
        if (Manifest.permission.SCHEDULE_EXACT_ALARM.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static Intent pageIntent(Activity activity, String permission) {
        if (Manifest.permission.POST_NOTIFICATIONS.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }
        if (Manifest.permission.SCHEDULE_EXACT_ALARM.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
    }

    /**
     * Starts the page once attached and reports when the user comes back from it.
     */
    public static final class PageFragment extends Fragment {
        String permission;
        OnPermissionPageCallback callback;

        @Override
        public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permission == null) {
                // Recreated without its arguments: nothing to report to.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            startActivityForResult(pageIntent(requireActivity(), permission), REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (callback != null) {
                if (isGranted(requireActivity(), permission)) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
