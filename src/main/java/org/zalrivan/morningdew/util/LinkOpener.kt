/*
 * Opens external links with ACTION_VIEW. When the given platform is not yet enabled in
 * PlatformPrivacyPrefs, it first shows a privacy dialog on the top activity. Accepting the dialog
 * enables the platform and then opens the link.
 */
package org.zalrivan.morningdew.util

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.livechat.PlatformPrivacyPrefs

object LinkOpener {

    fun openLink(link: String, platform: String?) {
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(platform)) return
        val privacyConfig = PlatformPrivacyPrefs.getInstance()
        if (!privacyConfig.isEnabled(platform!!)) {
            PolicyLinkUtil.showPrivacyDialog(ActivityUtils.getTopActivity(), { _, _ ->
                privacyConfig.setEnabled(platform, true)
                openUrl(link)
            }, null)
        } else {
            openUrl(link)
        }
    }

    @JvmStatic
    fun openUrl(url: String?) {
        // 定义Intent动作类型和URL
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Requires a current activity, because the !! throws when there is none.
        val activity = App.getInstance().currentActivity!!
        // When no installed app can handle the URI, a toast is shown instead.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            ToastUtil.showToastAsync(activity, R.string.failed_to_open_link)
        }
    }
}
