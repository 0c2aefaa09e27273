/*
 * Accepts a URI only when it has an https scheme, a host picked by LocaleUtil.isChinese(), and a
 * path of "/" followed by LinkConfig's app-store id.
 */
package org.zalrivan.morningdew.util

import android.net.Uri

fun Uri.isAppLink(): Boolean {
    return (scheme == "https" || scheme == "https") &&
            authority == (if (LocaleUtil.isChinese()) "www.first-site.example" else "www.second-site.example") &&
            path == "/" + LinkConfig.Companion.getAppStoreId()
}
