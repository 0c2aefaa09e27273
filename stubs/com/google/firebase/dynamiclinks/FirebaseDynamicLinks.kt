// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links; the service is
// retired): a long link carries its deep link in the "link" query parameter, which is handed back;
// any other link has no dynamic-link data (null).
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task

class FirebaseDynamicLinks private constructor() {
    fun getDynamicLink(link: Uri): Task<PendingDynamicLinkData?> {
        val deepLink = if (link.isHierarchical) link.getQueryParameter("link") else null
        return Task.forResult(deepLink?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }

    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val data = intent.data ?: return Task.forResult(null)
        return getDynamicLink(data)
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}

class PendingDynamicLinkData(val link: Uri)
