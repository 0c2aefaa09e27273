/*
 * Keeps a key in memory that starts from a bundled encrypted value and is replaced by the copy
 * saved in preferences when one exists. refreshKey fetches a new key at most once per retry window
 * and skips the fetch while one is running. storeKey sets a key directly. Both save the new key
 * encrypted with publicKeyB and restart the window.
 */
package org.zalrivan.morningdew.util

import androidx.lifecycle.LifecycleOwner
import org.zalrivan.morningdew.BuildConfig
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.config.RsaKeys
import org.zalrivan.morningdew.config.Timeouts
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.decryptByPrivateKey2
import org.zalrivan.morningdew.ext.encryptByPublicKey2
import network.subscribeResult

object YoutubeKeyHelper {
    private val encryptPreDelegate = PreferencesDelegateFactory.create(name = "yk", defValue = "")
    var youtubeKeyEncryptPre by encryptPreDelegate
    var youtubeKey = "bu8hkyfv36L94IOeJMQCb5DWxzdOddUP/KNl6iZpG/DBtp8zVZuyHFjAPUTkRNEhhyqQiBWx2bRIK4+a2BcnenPAv2TFOid612XWRPIz4DkMx1L7ua3ly+aC8NJuROh4gjMyPuuIYRJWQI6wGvOXuUawsUtGd8ODv9UEU8egLO8="
    /**
     * Zero means no refresh yet, so the first shouldRefresh call passes.
     */
    private var lastRefreshMillis: Long = 0
    /**
     * Set before the request and cleared in both callbacks, so a caller arriving mid-request gets
     * its listener at once and no second request is sent.
     */
    private var refreshing = false


    init {
        youtubeKey = decryptByPrivateKey2(youtubeKey, RsaKeys.privateKey)
        if(youtubeKeyEncryptPre.length > 0) {
            youtubeKey = decryptByPrivateKey2(youtubeKeyEncryptPre, RsaKeys.privateKey)
        }
    }

    private fun shouldRefresh(): Boolean {
        val elapsed = System.currentTimeMillis() - lastRefreshMillis
        // Non-release builds use a one-minute window of 60,000 ms.
        val retry = if (BuildConfig.BUILD_TYPE == "release") Timeouts.retryDelayMillis else 1000 * 60
        return elapsed > retry
    }

    private fun markRefreshed() {
        lastRefreshMillis = System.currentTimeMillis()
    }

    fun refreshKey(lifecycleOwner: LifecycleOwner, listener: (() -> Unit)?) {
        // The listener runs on every path, so callers can continue whether or not a request was
        // made.
        if(!shouldRefresh() || refreshing) {
            listener?.invoke()
            return
        }
        refreshing = true
        AppClient.apiService.getYoutubeApiKey().autoDisposeWithDialog(lifecycleOwner).subscribeResult(
                {
                    refreshing = false
                    it.key?.let { it1 ->
                        if(it1.isNotEmpty() && it.status == 200) {
                            youtubeKeyEncryptPre = encryptByPublicKey2(it1, RsaKeys.publicKeyB)
                            youtubeKey = it1
                            markRefreshed()
                        }
                    }
                    listener?.invoke()
                },
                {
                    refreshing = false
                    listener?.invoke()
                }
        )
    }

    fun storeKey(d: String?) {
        d?.let {
            if(it.isEmpty()) {
                return
            }
            youtubeKeyEncryptPre = encryptByPublicKey2(it, RsaKeys.publicKeyB)
            youtubeKey = it
            markRefreshed()
        }
    }
}
