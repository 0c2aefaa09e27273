package model

import android.graphics.drawable.Drawable

/**
 * One app that can receive a share: the activity to launch and how to show it.
 */
class AppInfo {
    var packageName: String? = null
    var className: String? = null
    var label: String? = null
    var icon: Drawable? = null
}
