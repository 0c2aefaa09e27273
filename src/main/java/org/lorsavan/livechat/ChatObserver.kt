package org.lorsavan.livechat

/**
 * Told whenever the stored chat state (ChatConfig) changes.
 */
interface ChatObserver {
    fun onChanged()
}
