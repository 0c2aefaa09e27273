/*
 * Singleton store for live-chat state in the "LiveChat" preference file: shown notification ids, a
 * message count, the last message and two flags, each exposed as a property that delegates to a
 * preference object. At init, a SharedPreferences change listener is registered that forwards
 * every change to the ChatObserver list. observe adds a callback, fires it at once, and removes it
 * when its lifecycle owner is destroyed. clearNotifications and clearChatState reset groups of
 * keys, and ChatBroadcast lowers the count and removes ids as notifications go away.
 */
package org.lorsavan.livechat

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.Preferences
import com.blankj.utilcode.util.Utils

object ChatConfig : Preferences("LiveChat"), LifecycleObserver {
    /**
     * The getter is renamed because its default JVM name, getInstance, would clash with the
     * function below.
     */
    val instance: ChatConfig @JvmName("instanceValue") get() = this
    fun getInstance() = this

    private val notifyIdsPref = StringSetPref("notifyIds", setOf<String>())
    /**
     * The set is never changed in place: += and -= build a new set and assign it, so each change
     * writes the whole set back through the delegate.
     */
    private var notifyIds: Set<String> by notifyIdsPref

    private val numberPref = IntPref("msgNum", 0)
    var number: Int by numberPref

    private val lastMessagePref = StringPref("lastMsg", "")
    var lastMessage: String by lastMessagePref

    private val chattedPref = BooleanPref("isChatted", false)
    var isChatted: Boolean by chattedPref

    private val openedPref = booleanPref(false)
    var isOpened: Boolean by openedPref

    private val observers: MutableList<ChatObserver> = mutableListOf<ChatObserver>()

    val notifyIdCount: Int
        get() = notifyIds.size

    fun addNotifyId(id: String) {
        notifyIds += id
    }

    fun removeNotifyId(id: String) {
        notifyIds -= id
    }

    /**
     * Cancels every stored notification id, resets the count and removes the id, last-message and
     * count keys in a single edit.
     */
    fun clearNotifications() {
        val ids = notifyIds
        if (ids.isNotEmpty()) {
            val manager = Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            ids.forEach {
                try {
                    // An id that is not an integer throws in toInt; the catch is per id, so the
                    // remaining notifications are still cancelled.
                    manager.cancel(it.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        number = 0
        preferences.edit().remove("notifyIds").remove("lastMsg").remove("msgNum").apply()
    }

    fun clearChatState() {
        preferences.edit().remove("notifyIds").remove("isChatted").apply()
    }

    /**
     * The listener is held in a field because SharedPreferences keeps only a weak reference to
     * registered listeners, and an unreferenced lambda could be collected.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key -> notifyObservers(sharedPreferences, key) }

    /**
     * This runs after the field initializers above it, so preferenceListener is already set.
     * Moving this block above that field would register null.
     */
    init {
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    private fun notifyObservers(sharedPreferences: SharedPreferences, key: String?) {
        // The key is ignored: a change to any key in the file notifies every observer.
        observers.forEach { it.onChanged() }
    }

    /**
     * A repeat call does not duplicate the observer but still fires it and adds another lifecycle
     * hook. The first ON_DESTROY removes it.
     */
    fun observe(owner: LifecycleOwner, observer: ChatObserver) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
        observer.onChanged()

        // 宿主销毁时自动移除观察者
        owner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                observers.remove(observer)
                owner.lifecycle.removeObserver(this)
            }
        })
    }
}
