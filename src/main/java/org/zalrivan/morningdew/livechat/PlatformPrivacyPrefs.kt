package org.zalrivan.morningdew.livechat

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Preferences

/**
 * Every change to any key in this store posts true to privacyChanges while the listener is
 * registered.
 */
object PlatformPrivacyPrefs : Preferences("PlatformPrivacy"),
    SharedPreferences.OnSharedPreferenceChangeListener {

    var privacyChanges = MutableLiveData<Boolean>()
        private set

    init {
        o().registerOnSharedPreferenceChangeListener(this)
    }

    fun isEnabled(platform: String): Boolean {
        // A platform that was never written reads as disabled.
        return o().getBoolean(platform, false)
    }

    fun setEnabled(platform: String, enabled: Boolean, notify: Boolean = true) {
        // Without notify the listener is detached for this write, so privacyChanges is not updated
        if (!notify) {
            o().unregisterOnSharedPreferenceChangeListener(this)
        }
        h(false)
        try {
            n().putBoolean(platform, enabled)
            m()
        } catch (e: Throwable) {
            b()
            throw e
        }
        // Reached only after a successful write, and reattaches the listener whether or not notify
        // detached it.
        o().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        privacyChanges.q(true)
    }
}
