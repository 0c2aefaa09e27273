@file:JvmName("PermissionCompat")

package com.blankj.utilcode.util

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions

/*
 * Project helpers kept in this package: runtime permissions and the API-level forms of
 * PendingIntent and registerReceiver.
 */

/**
 * Requests [permissions]; [granted] runs when all are granted, [denied] otherwise.
 */
fun requestPermissions(granted: (() -> Unit)?, denied: (() -> Unit)?, vararg permissions: String) {
    PermissionUtils.permission(*permissions)
        .callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                granted?.invoke()
            }

            override fun onDenied() {
                denied?.invoke()
            }
        })
        .request()
}

/**
 * The permission that reads pictures: READ_MEDIA_IMAGES from Android 13, before that
 * READ_EXTERNAL_STORAGE.
 */
fun storagePermission(): String =
    if (isApi33OrLater()) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

/**
 * Asks for exact alarms (Android 12+): granted at once where they are allowed, otherwise through
 * the system page for this app (d0_2.o in the obfuscated callers).
 */
fun requestExactAlarmPermission(callback: PermissionUtils.SimpleCallback) {
    val alarmManager = Utils.getApp().getSystemService(Context.ALARM_SERVICE) as AlarmManager
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
        callback.onGranted()
        return
    }
    XXPermissions.startPermissionActivity(ActivityUtils.getTopActivity(), Manifest.permission.SCHEDULE_EXACT_ALARM,
        object : OnPermissionPageCallback {
            override fun onGranted() = callback.onGranted()

            override fun onDenied() = callback.onDenied()
        })
}

fun isApi33OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

/**
 * From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
 */
private fun pendingIntentFlags(flags: Int): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags or PendingIntent.FLAG_IMMUTABLE else flags

fun activityPendingIntent(context: Context, requestCode: Int, intent: Intent, flags: Int) =
    PendingIntent.getActivity(context, requestCode, intent, pendingIntentFlags(flags))

fun broadcastPendingIntent(context: Context, requestCode: Int, intent: Intent, flags: Int) =
    PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags(flags))

/**
 * From Android 13 a receiver registered at run time must say whether other apps may reach it;
 * system broadcasts such as connectivity changes need it exported.
 */
fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter): Intent? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
    } else {
        context.registerReceiver(receiver, filter)
    }
