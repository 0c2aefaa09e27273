/*
 * Stores one boolean flag per platform key in the "PlatformPrivacy" preferences and reports writes
 * through privacyChanges. The object registers itself as a change listener in init, so each write
 * posts to privacyChanges unless setEnabled detaches the listener for that one write.
 */
package org.zalrivan.morningdew.livechat

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.Preferences

object PlatformPrivacyPrefs : Preferences("PlatformPrivacy"),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Only ever receives true, so observers learn that some flag changed, not which one.
     */
    var privacyChanges = MutableLiveData<Boolean>()
        private set

    fun getInstance() = this

    init {
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    fun isEnabled(platform: String): Boolean {
        return preferences.getBoolean(platform, false)
    }

    fun setEnabled(platform: String, enabled: Boolean, notify: Boolean = true) {
        // Without notify the listener is detached for this write, so privacyChanges is not updated
        if (!notify) {
            preferences.unregisterOnSharedPreferenceChangeListener(this)
        }
        beginEdit(false)
        try {
            editor!!.putBoolean(platform, enabled)
            commitEdit()
        } catch (e: Throwable) {
            cancelEdit()
            throw e
        }
        // Runs in both modes, so the next write notifies again.
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        privacyChanges.postValue(true)
    }
}
