// Stand-in for an unidentified helper (obfuscated e1.c_2): a() is called once from App.onCreate and
// d(activity) after an activity or service has created a WebView. It keeps only the activity last
// handed to it.
package e1

import android.app.Activity
import java.lang.ref.WeakReference

object c_2 {
    private var initialized = false
    private var lastActivity: WeakReference<Activity>? = null

    @JvmStatic
    fun a() {
        initialized = true
    }

    @JvmStatic
    fun d(activity: Activity) {
        lastActivity = WeakReference(activity)
    }
}
