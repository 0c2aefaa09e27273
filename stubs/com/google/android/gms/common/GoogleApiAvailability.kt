// Stand-in for GoogleApiAvailability (com.google.android.gms:play-services-base): the push and sign-in
// stand-ins need no Play services, so they always count as available.
package com.google.android.gms.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

class GoogleApiAvailability private constructor() {
    /**
     * Gives SUCCESS on every device, where the real check can report SERVICE_MISSING or an update
     * needed.
     */
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    fun getErrorDialog(activity: Activity, errorCode: Int, requestCode: Int): Dialog? = null

    fun getErrorDialog(
        activity: Activity,
        errorCode: Int,
        requestCode: Int,
        cancelListener: DialogInterface.OnCancelListener?
    ): Dialog? = null

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
    const val SERVICE_VERSION_UPDATE_REQUIRED = 2
}
