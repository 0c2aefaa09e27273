// Stands in for the AppsFlyer attribution helper (the AppsFlyer SDK is not served): nothing is sent.
package org.zalrivan.morningdew.util

import android.app.Activity

object AppsFlyerAppUtil {

    fun refreshAppsFlyerData(activity: Activity) {
    }
}
