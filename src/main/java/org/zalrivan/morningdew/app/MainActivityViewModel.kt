package org.zalrivan.morningdew.app

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.zalrivan.morningdew.user.dataSource.UserRepository

/**
 * State shared by MainActivity and the fragments it hosts: the unread-message badge, the keyboard
 * state on pads, the page shown in the More tab's right pane, and one-shot signals between screens.
 */
class MainActivityViewModel : ViewModel() {

    val isLineLD = MutableLiveData<Boolean>()

    /** Unread messages of the current user, kept up to date by observeUser. */
    val unreadMessageCount = MutableLiveData<Int>()
    val currentUserMsgAmount: MutableLiveData<Int> get() = unreadMessageCount

    val moreShowDot = MutableLiveData<Boolean>()

    /** First: whether the keyboard is open; second: its height in px. */
    val keyboardVisible = MutableLiveData<Pair<Boolean, Int>>()
    val observeKeyBoard: MutableLiveData<Pair<Boolean, Int>> get() = keyboardVisible
    fun getKeyboardState(): MutableLiveData<Pair<Boolean, Int>> = keyboardVisible

    var isKeyboardVisible = false

    var refreshPending = false
    var isRefreshPending: Boolean
        get() = refreshPending
        @JvmName("updateRefreshPending")
        set(value) {
            refreshPending = value
        }

    /**
     * The page for the More tab's right pane on pads: ("normal", a fragment or a fragment class).
     */
    val moreDetailCurrentFragment = MutableLiveData<Pair<String, Any>>()
    val navigation: MutableLiveData<Pair<String, Any>> get() = moreDetailCurrentFragment
    val fragmentChange: MutableLiveData<Pair<String, Any>> get() = moreDetailCurrentFragment
    fun fragmentSwitch(): MutableLiveData<Pair<String, Any>> = moreDetailCurrentFragment
    fun pageEvent(): MutableLiveData<Pair<String, Any>> = moreDetailCurrentFragment

    val refreshMoreFragmentSelectedStatus = MutableLiveData<Boolean>()
    val observeRefreshCacheSize = MutableLiveData<Boolean>()

    /** Tab requests for the plan tab: 10 selects its first page, 11 its second. */
    val switchTab = MutableLiveData<Int>()

    val needSyncLifeTree = MutableLiveData<Boolean>()

    /** Set when the system time or date changes. */
    val dateTimeChanged = MutableLiveData<Boolean>()

    val saveEnabled = MutableLiveData<Boolean>()
    fun updateSaveEnabled(enabled: Boolean) {
        saveEnabled.value = enabled
    }

    val nightModeChanged = MutableLiveData<Boolean>()
    fun setNightModeChanged(changed: Boolean) {
        nightModeChanged.value = changed
    }

    private var unreadSource: LiveData<Int>? = null

    /**
     * Follows the signed-in user and, for each one, the count of their unread messages.
     */
    fun observeUser(owner: LifecycleOwner) {
        UserRepository.getInstance().getUserLiveData().observe(owner) { user ->
            unreadSource?.removeObservers(owner)
            unreadSource = UserRepository.getInstance().getUnReadCountForUser(user?.userId ?: "").also {
                it.observe(owner) { count -> unreadMessageCount.value = count }
            }
        }
    }
}
