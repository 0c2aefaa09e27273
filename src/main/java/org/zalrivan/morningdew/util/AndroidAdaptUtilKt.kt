/*
 * Requests a runtime permission and passes requestPermissions a second callback that shows a
 * non-cancelable dialog on the top activity, offering the system permission page. Whichever path
 * settles the outcome calls grant or deny, and either may be null. requestNotificationPermission
 * only fills in the notification strings and POST_NOTIFICATIONS.
 */
package org.zalrivan.morningdew.util

import android.Manifest
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.requestPermissions
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild

fun showPermissionDialog(grant: (() -> Unit)?, deny: (() -> Unit)?, titleId: Int, contentId: Int, positiveId: Int, negativeId: Int, permission: String) {
    // The top activity is captured once at call time, so the dialog and the permission page both
    // use that activity even if another comes to the front later.
    val activity = ActivityUtils.getTopActivity()
    // The dialog leads the user to the system permission page
    requestPermissions(grant, {
        ThemeAlertDialogBuild(activity).apply {
            title(titleId)
            content(contentId)
            positiveText(positiveId)

            // The result of the permission page, not the button press, decides whether grant or
            // deny runs.
            onPositive { _, _ ->
                XXPermissions.startPermissionActivity(activity, permission, object : OnPermissionPageCallback {
                    override fun onGranted() {
                        grant?.invoke()
                    }

                    override fun onDenied() {
                        deny?.invoke()
                    }
                })
            }

            negativeText(negativeId)

            // Declining reports denial at once, without opening the permission page.
            onNegative { _, _ ->
                deny?.invoke()
            }

            // Back presses and outside taps do not close the dialog, so it ends only through one
            // of its two buttons.
            cancelable(false)
            show()
        }

    }, permission)
}

fun requestNotificationPermission(grant: (() -> Unit)?, deny: (() -> Unit)?) {
    showPermissionDialog(grant, deny, R.string.notifications_disabled_alert_title, R.string.notification_open_action_note,
            R.string.notification_open_action,
            R.string.retain_rejection, Manifest.permission.POST_NOTIFICATIONS)
}
