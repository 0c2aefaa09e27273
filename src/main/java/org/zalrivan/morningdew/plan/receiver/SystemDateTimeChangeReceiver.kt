/*
 * When the system time or date changes, sets the main activity's view model flag dateTimeChanged
 * to true so its observers can react; if no main activity exists, nothing happens.
 */
package org.zalrivan.morningdew.plan.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.zalrivan.morningdew.app.App

class SystemDateTimeChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!!.action != null) {
            if (intent.action == Intent.ACTION_TIME_CHANGED || intent.action == Intent.ACTION_DATE_CHANGED) {
                App.getInstance().mainActivity?.apply {
                    viewModel.dateTimeChanged.value = true
                }
            }
        }
    }

    companion object
}
