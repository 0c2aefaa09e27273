/*
 * The main screen hosts five tab fragments through a FragmentSwitcher, with switcher indexes 0 to
 * 4 mapped to the bottom bar items. It routes push-notification extras and dynamic links, whether
 * they arrive at launch or through onNewIntent, to a tab, a detail activity or the chat screen.
 * Startup work such as Firebase setup, app-start loading and listener registration waits until the
 * storage permission request returns, whether or not it is granted. LiveData from
 * MainActivityViewModel and ChatStore drives the profile tab badge, the floating chat button and a
 * chat popup limited by a dismissal count kept in preferences. Account, network and foreground
 * callbacks resync the messaging token and refresh app-start data, and the back key unwinds
 * overlay fragments before a second press within two seconds leaves the app.
 */
package org.zalrivan.morningdew.app

import account.AccountListener
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import binder.ActivityBinder
import binder.BindActivity
import carbon.custom.AutoEllipsizeView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.DeviceIdManager
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.registerReceiverCompat
import com.blankj.utilcode.util.requestPermissions
import com.blankj.utilcode.util.storagePermission
import com.blankj.utilcode.util.visible
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging
import ui.util.isNetworkConnected
import ui.util.pxToDp
import kotlinx.android.synthetic.main.activity_main.*
import network.NetworkChangeListener
import org.zalrivan.morningdew.BuildConfig
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.AppStartModel
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.config.PrivacySettings
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.ext.hasText
import org.zalrivan.morningdew.ext.invokeIfTrue
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.replaceFragment
import org.zalrivan.morningdew.ext.showToastText
import org.zalrivan.morningdew.fcm.FcmUtil
import org.zalrivan.morningdew.find.FindFragment
import org.zalrivan.morningdew.find.YoutubeActivity
import org.zalrivan.morningdew.home.ArticleDetailActivity
import org.zalrivan.morningdew.home.HomeFragment
import org.zalrivan.morningdew.home.ScriptureDetailActivity
import org.zalrivan.morningdew.keyboard.KeyboardHeightHelper
import org.zalrivan.morningdew.livechat.ChatFragment
import org.zalrivan.morningdew.livechat.ChatService
import org.zalrivan.morningdew.livechat.bindHomeChatModel
import org.zalrivan.morningdew.more.MoreFragment
import org.zalrivan.morningdew.more.datasource.SyncUpLoadCollectionDataSource
import org.zalrivan.morningdew.note.BaseEditNoteFragment
import org.zalrivan.morningdew.note.NoteFragment
import org.zalrivan.morningdew.note.NoteListFragment
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource
import org.zalrivan.morningdew.plan.PlanDetailActivity
import org.zalrivan.morningdew.plan.PlanFragment
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.plan.receiver.NetworkStateReceiver
import org.zalrivan.morningdew.plan.sync.SyncUpLoadUserPlanDataUtil
import org.zalrivan.morningdew.user.UserMessageDetailFragment
import org.zalrivan.morningdew.user.UserMessageFragment
import org.zalrivan.morningdew.user.UserProfileFragment
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.user.dataSource.saveMessages as handleUserMessages
import org.zalrivan.morningdew.user.lifeTree.LifeTreeDataSource
import org.zalrivan.morningdew.user.notificationStatisstic.NotificationStatisticHelper
import org.zalrivan.morningdew.user.utils.UserHelper
import org.zalrivan.morningdew.util.AppsFlyerAppUtil
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.IntentUrlParser
import org.zalrivan.morningdew.util.LinkConfig
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.isTablet
import org.zalrivan.morningdew.util.YoutubeKeyHelper
import org.zalrivan.morningdew.util.print
import org.zalrivan.morningdew.view.FixCenterCrop
import org.lorsavan.livechat.ChatBean
import org.lorsavan.livechat.ChatConfig
import org.lorsavan.livechat.ChatStore
import org.lorsavan.livechat.LiveChatButton
import org.lorsavan.screenadapt.adapt.BottomBarAdapt
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.lorsavan.screenadapt.applyScreenAdapt

/**
 * Implements AccountListener for sign-in changes, NetworkChangeListener for the
 * NetworkStateReceiver registered in initViews, and the app status listener for foreground
 * refreshes; ActivityBinder.bind is called on it at the end of onCreate.
 */
@BindActivity
class MainActivity : BaseActivity(),
    AccountListener,
    NetworkChangeListener,
    Utils.OnAppStatusChangedListener {

    /**
     * Assigned in initViews. selectTab, onResume, onSaveInstanceState and onConfigurationChanged
     * all read it, so calling any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mFragmentSwitcher: FragmentSwitcher
    /**
     * Set by the first back press on a tab root and cleared by a Handler 2000 ms later; a second
     * press inside that window finishes the activity.
     */
    private var backPressedOnce = false
    /**
     * initViews and initAfterPermission both call initLiveData, so this flag keeps the observers
     * from being registered twice on the same LifecycleOwner.
     */
    private var liveDataInitialized = false
    /**
     * loadAppStart runs after permission and again on every reconnect. This flag keeps a single
     * observer on the app-start LiveData while still letting each call trigger a refresh.
     */
    private var appStartObserved = false
    /**
     * Scoped to this activity through ViewModelProviders, so fragments asking the activity's
     * provider get the same instance.
     */
    val mainActivityViewModel: MainActivityViewModel by lazy {
        ViewModelProviders.of(this).get(MainActivityViewModel::class.java)
    }
    val viewModel: MainActivityViewModel @JvmName("viewModelValue") get() = mainActivityViewModel
    val mViewModel: MainActivityViewModel get() = mainActivityViewModel
    fun getViewModel() = mainActivityViewModel
    private val mNotificationStatisticHelper: NotificationStatisticHelper by lazy {
        NotificationStatisticHelper()
    }

    private lateinit var mNetworkStateReceiver: NetworkStateReceiver
    /**
     * Preference-backed and true by default. onDestroy sets it to false, so the chat popup is
     * suppressed for the whole first activity lifetime and can only appear in later ones.
     */
    private var isFirstOpenPopup: Boolean by PreferencesDelegateFactory.create("firstOpenPopup", true)

    /**
     * Preference-backed dismissal counter that starts at -1, and each dismissal of the popup adds
     * one. The popup is allowed only while the value is below 1, so -1 becomes 0 after the first
     * dismissal and still allows it, and 0 becomes 1 after the second and stops it.
     */
    private var showChatPopup: Int by PreferencesDelegateFactory.create("showChatPopup", -1)
    /**
     * In-memory only. It is set when the popup is inflated so that later chat model emissions in
     * the same instance stop at the early return, and nothing here resets it.
     */
    private var chatPopupShowing = false

    companion object {
        // Trace of the dynamic link handling steps
        private val logBuilder =
            StringBuilder()
    }

    /**
     * Looks up the plan by the "planId" extra, using an empty id when the extra is missing. The
     * detail screen opens only for a found plan whose planStatus is 2; a null lookup or any other
     * status does nothing.
     */
    private fun openPlanFromIntent(intent: Intent?) {
        intent ?: return
        PlanRepository.instance.getPlan(intent.getStringExtra("planId")?:"")?.let {
            if (it.planStatus == 2) {
                PlanDetailActivity.startSinglePlan(this, it, null)
            }
        }
    }

    /**
     * Maps bottom bar ids to switcher indexes in the order the fragments were added in initViews.
     * The bar is updated only when it differs, so callers coming from notifications move the
     * highlight as well as the content; ids outside the five only update the chat button.
     */
    private fun selectTab(itemId: Int) {
        if (bottomBar.selectedItemId != itemId) {
            bottomBar.selectedItemId = itemId
        }
        when (itemId) {
            R.id.item_home -> {
                mFragmentSwitcher.showFragment(0)
            }
            R.id.item_find -> {
                mFragmentSwitcher.showFragment(1)
            }
            R.id.item_plan -> {
                mFragmentSwitcher.showFragment(2)
                //processSync
                SyncUpLoadUserPlanDataUtil.syncPlanDataNow(this)
            }
            R.id.item_note -> {
                // The note tab uses pan mode and forces the bottom bar visible, because on tablets
                // setupKeyboardListener may have hidden it. The my tab uses resize mode; home and
                // find leave whichever mode was last set.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                bottomBar?.visible()
                mFragmentSwitcher.showFragment(3)
            }
            R.id.item_my -> {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                mFragmentSwitcher.showFragment(4)
            }
        }
        updateChatButton(itemId)
    }

    /**
     * Plan, note and my always hide the floating chat button, and every other id reaches
     * hideOrNothing on the button. From selectTab those other ids are home and find.
     */
    private fun updateChatButton(itemId: Int) {
        when (itemId) {
            R.id.item_plan -> {
                chat_float_btn.hide()
            }
            R.id.item_note -> {
                chat_float_btn.hide()
            }
            R.id.item_my -> {
                chat_float_btn.hide()
            }
            else -> {
                chat_float_btn.hideOrNothing()
            }
        }
    }

    private fun initUserHelper() {
        UserHelper(this).checkUserOnPower()
    }

    /**
     * Crash collection is on for every build type except "debug". The remaining setup runs only
     * for "release": analytics and automatic event logging follow PrivacySettings.analyticsEnable,
     * while messaging auto-init is always enabled, so other non-debug builds collect crashes but
     * skip all of it.
     */
    private fun initFirebase() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(BuildConfig.BUILD_TYPE != "debug")
        if (BuildConfig.BUILD_TYPE == "release") {
            val enabled = PrivacySettings.analyticsEnable
            com.google.firebase.FirebaseApp.initializeApp(applicationContext)
            com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(enabled)
            FirebaseMessaging.getInstance().setAutoInitEnabled(true)
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enabled)
        }
    }

    /**
     * Permission is requested first because the rest of startup continues from its callbacks. The
     * bottom bar adapter gets half the gap between the long and short screen sides, converted by
     * pxToDp; for example, 1920 and 1080 px give 420 px before conversion.
     */
    override fun initViews() {
        requestPermission()
        //ScreenAdapt
        ScreenAdapt().apply {
            addAdapter(
                BottomBarAdapt(
                    bottomBar,
                    0,
                    pxToDp((this@MainActivity.getScreenMaxSize() - this@MainActivity.getScreenMinSize()) / 2)
                )
            )
            refreshAll()
            setScreenAdapt(this)
        }

        //fragments
        mFragmentSwitcher = FragmentSwitcher(this)
        mFragmentSwitcher.addFragment(HomeFragment::class.java)
        mFragmentSwitcher.addFragment(FindFragment::class.java)
        mFragmentSwitcher.addFragment(PlanFragment::class.java)
        mFragmentSwitcher.addFragment(NoteFragment::class.java)
        mFragmentSwitcher.addFragment(MoreFragment::class.java)
        // Shows whatever index the switcher starts with; onCreate later moves to a saved tab when
        // there is saved state.
        mFragmentSwitcher.switchFragment(mFragmentSwitcher.currentIndex, false)

        //bottomBar
        bottomBar.setOnNavigationItemSelectedListener {
            selectTab(it.id)
        }

        // Also called from initAfterPermission; whichever call comes second returns at the
        // liveDataInitialized check.
        initLiveData()
        needSyncNote()

        setupKeyboardListener()

        // 网络监听广播
        mNetworkStateReceiver =
            NetworkStateReceiver(this)
        registerReceiverCompat(
            this,
            mNetworkStateReceiver,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )

        // Launch extras and links are processed only when getSavedState() is null. Intents
        // delivered to a running instance arrive through onNewIntent instead.
        if (null == getSavedState()) {
            handleFcmIntent(intent, false)
            handleDynamicLinks(intent)
        }

        // Each chat model emission rebinds the floating button with a label chosen by the selected
        // tab, reapplies per-tab visibility and refreshes ChatService.chatAvailable. It then tries
        // the popup, which is skipped on the first-open flag, a dismissal count of 1 or more, a
        // popup already shown, a blank image, or no network.
        ChatStore.getChatModelData().observe(this, Observer { chatModel ->
            if (bottomBar.selectedItemId == R.id.item_home) {
                chat_float_btn.bindHomeChatModel(chatModel, "首页")
            } else {
                chat_float_btn.bindHomeChatModel(chatModel, "发现首页")
            }
            bottomBar?.let {
                updateChatButton(it.selectedItemId)
            }
            ChatService.chatAvailable = ChatStore.isChatPlatform()
            if (isFirstOpenPopup || showChatPopup >= 1 || chatPopupShowing) {
                return@Observer
            }
            if (chatModel.popup_img.isNullOrBlank()) {
                return@Observer
            }
            if (NetworkUtils.isConnected()) {
                // On tablets takeIf yields null, so the elvis falls through to popup_pad_img; on
                // phones popup_img is used, which is known to be non-blank at this point.
                GlideApp.with(this).asDrawable().load(chatModel.popup_img.takeIf { !isTablet() } ?: chatModel.popup_pad_img).into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // 判空保护
                        if (chat_popup != null && chat_popup.parent != null) {
                            // Set before inflating, so any emission arriving while this one is
                            // being handled stops at the chatPopupShowing check.
                            chatPopupShowing = true
                            val chatPopup = chat_popup.inflate()
                            // The empty click listener consumes taps on the popup background.
                            chatPopup.setOnClickListener {}
                            chatPopup.findViewById<FixCenterCrop>(R.id.iv_bg).setImageDrawable(resource)
                            chatPopup.postDelayed({
                                chatPopup.findViewById<AutoEllipsizeView>(R.id.tv_text).text = chatModel.popup_text
                            }, 50)
                            if (isTablet()) {
                                this@MainActivity.applyScreenAdapt {
                                    chatPopup.requestLayout()
                                }
                            }
                            // A popup_text_color of exactly "1" selects dark text; any other
                            // value, including null, gives white.
                            if (chatModel.popup_text_color == "1") {
                                chatPopup.findViewById<AutoEllipsizeView>(R.id.tv_text).setTextColor(0xFF181E27.toInt())
                            } else {
                                chatPopup.findViewById<AutoEllipsizeView>(R.id.tv_text).setTextColor(0xFFFFFFFF.toInt())
                            }
                            // The cancel icon and both chat buttons (through clickFunc) add one to
                            // showChatPopup and hide the popup, so every dismissal path counts
                            // toward the limit of two.
                            chatPopup.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
                                showChatPopup = showChatPopup + 1
                                chatPopup.hide(true)
                            }
                            val clickFunc: (ChatBean) -> Unit = { _ ->
                                showChatPopup = showChatPopup + 1
                                chatPopup.hide(true)
                            }
                            // Button images are loaded directly from the URL string with
                            // setImageURI.
                            val imgFunc = { imageView: ImageView, url: String ->
                                imageView.setImageURI(Uri.parse(url))
                            }
                            // Two entries fill both buttons. One entry hides the second button and
                            // fills the first. Any other size leaves both buttons as inflated.
                            if (chatModel.popup.size == 2) {
                                chatPopup.findViewById<LiveChatButton>(R.id.chat_button1).bind(chatModel.popup[0] as ChatBean, 2, clickFunc, imgFunc)
                                chatPopup.findViewById<LiveChatButton>(R.id.chat_button2).bind(chatModel.popup[1] as ChatBean, 2, clickFunc, imgFunc)
                            } else if (chatModel.popup.size == 1) {
                                chatPopup.findViewById<LiveChatButton>(R.id.chat_button2).hide(true)
                                chatPopup.findViewById<LiveChatButton>(R.id.chat_button1).bind(chatModel.popup[0] as ChatBean, 2, clickFunc, imgFunc)
                            }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
        })
    }

    /**
     * observeUser is registered first. Each unread count change flips moreShowDot, so its observer
     * reruns on every update whatever the new value. Failures are only printed, so a broken
     * observer setup does not stop initViews.
     */
    private fun initLiveData() {
        if (liveDataInitialized) return
        liveDataInitialized = true
        try {
            mainActivityViewModel.observeUser(this)
            mainActivityViewModel.unreadMessageCount.observe(
                this,
                Observer {
                    mainActivityViewModel.moreShowDot.value = mainActivityViewModel.moreShowDot.value != true
                }
            )
            mainActivityViewModel.moreShowDot.observe(
                this,
                Observer {
                    // The badge is hidden only when the count is exactly 0 and either chat is not
                    // a platform or ChatConfig.number is 0 with chat opened. A null count always
                    // shows it; for example, a count of 0 with chat on and number 2 also shows it.
                    val count = mainActivityViewModel.unreadMessageCount.value
                    if (count != null && count == 0) {
                        if (!ChatStore.isChatPlatform()) {
                            bottomBar.hideBadge(R.id.item_my)
                            return@Observer
                        }
                        if (ChatConfig.number == 0 && ChatConfig.isOpened) {
                            bottomBar.hideBadge(R.id.item_my)
                            return@Observer
                        }
                    }
                    bottomBar.showBadge(R.id.item_my)
                }
            )
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    /**
     * The granted and denied callbacks do the same work, so startup proceeds whatever the storage
     * permission result. DeviceIdManager is initialised before the rest of startup in both.
     */
    private fun requestPermission() {
        requestPermissions({
            DeviceIdManager.get().init()
            initAfterPermission()
        }, {
            DeviceIdManager.get().init()
            initAfterPermission()
        }, storagePermission())
    }

    /**
     * Registers the foreground listener before loading app-start data. It then requests
     * notification permission, checks the user, subscribes to topics and runs a sync if needed.
     */
    private fun initAfterPermission() {
        initLiveData()
        initFirebase()
        AppUtils.registerAppStatusChangedListener(this)
        loadAppStart()
        FcmUtil.getFcmUtil().requestNotificationPermission(this)
        initUserHelper()
        FcmUtil.getFcmUtil().subscribeTopics()
        FcmUtil.getFcmUtil().syncIfNeeded()
    }

    /**
     * The observer is attached at most once per instance, but every call triggers a refresh. Only
     * responses with status 200 update chat availability, user messages and the stored video API
     * key; other statuses are ignored.
     */
    private fun loadAppStart() {
        if (!appStartObserved) AppStart.getAppStartData().observe(
            this,
            Observer { response: AppStartModel ->
                if (response.status == 200) {
                    ChatStore.update(response.online, response.platform)
                    handleUserMessages(response.userMessage)
                    YoutubeKeyHelper.storeKey(response.YoutubeDataKey)
                }
            }
        )
        appStartObserved = true
        AppStart.refreshAppStart()
    }

    /**
     * Phones return immediately. On tablets the helper is created from main_content's message
     * queue rather than directly inside initViews.
     */
    private fun setupKeyboardListener() {
        if (!isPad) return
        main_content.post {
            KeyboardHeightHelper(this) { height, orientation ->
                mainActivityViewModel.keyboardVisible.value = Pair(height > 0, height)
                if (isPad) {
                    // While an edit-note fragment shows its tool view, the bottom bar is left as
                    // it is. Otherwise it hides whenever the keyboard height is non-zero.
                    if (supportFragmentManager.findFragmentById(R.id.fragment_container) is BaseEditNoteFragment) {
                        if ((supportFragmentManager.findFragmentById(R.id.fragment_container) as BaseEditNoteFragment).getNoteAllToolView().visibility == View.VISIBLE) {
                            return@KeyboardHeightHelper
                        }
                    }
                    if (height != 0) {
                        bottomBar?.hide()
                    } else {
                        bottomBar?.visible()
                    }
                }
            }.showAtAnchor()
        }
    }

    /**
     * Runs only when online. The preference is cleared only when the sync callback reports
     * success, so an offline launch or a failed sync keeps it true for the next launch.
     */
    private fun needSyncNote() {
        if (isNetworkConnected(this)) {
            var needSyncNote by PreferencesDelegateFactory.create("needSyncNote", false)
            if (needSyncNote) {
                UploadSyncNoteDatasource.instance.apply {
                    syncCallback = { if (it) needSyncNote = false }
                    syncWhenLoggedIn(this@MainActivity)
                }
            }
        }
    }

    /**
     * Checks are ordered. A profile fragment with a pending refresh handles back itself; an
     * unfinished chat exits; a phone note list with expanded search collapses it; any other
     * non-tab fragment gets normal back. A tab root or no fragment needs a double press.
     * Exceptions go to Crashlytics instead of crashing.
     */
    override fun onBackPressed() {
        try {
            var fragment = supportFragmentManager.findFragmentById(android.R.id.content)
            if (!isPad) {
                if (fragment is ChatFragment) {
                    // On phones, leaving the chat fragment restores resize mode for the soft
                    // keyboard.
                    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                }
            }
            if (fragment is UserProfileFragment && mainActivityViewModel.refreshPending) {
                fragment.onBackPressed()
            } else if (fragment is ChatFragment && !fragment.finished) {
                fragment.exitChat()
            } else if (!isPad
                && fragment is NoteListFragment
                && fragment.searchMenuItem != null
                && fragment.searchMenuItem!!.isActionViewExpanded
            ) {
                fragment.searchMenuItem?.collapseActionView()
            } else if (fragment !== null && !(fragment is HomeFragment
                    || fragment is PlanFragment
                    || fragment is FindFragment
                    || fragment is NoteFragment
                    || fragment is MoreFragment)
            ) {
                super.onBackPressed()
            } else {
                if (backPressedOnce) {
                    super.onBackPressed()
                    finish()
                    return
                }
                backPressedOnce = true
                this.showToastText(getString(R.string.home_back_notice))
                // The no-argument Handler uses the calling thread's looper, which here is the main
                // thread, and it reopens the two-second window.
                Handler().postDelayed({ backPressedOnce = false }, 2000)
            }
        } catch (exp: Exception) {
            exp.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exp)
            FirebaseCrashlytics.getInstance().log("MainActivity:onBackPressed Transaction show 异常")
        }
    }

    /**
     * Intents for the running instance go through the same notification and link handlers used at
     * first launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleFcmIntent(intent, true)
        handleDynamicLinks(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Marks the token as unsynced and, if online, syncs it with null, then resets spiritual growth
     * data. When a profile fragment is open, clearing refreshPending makes onBackPressed take the
     * plain back path that leaves it.
     */
    override fun onSignedOut() {
        FcmUtil.getFcmUtil().setTokenSync(false)
        if (isNetworkConnected(this)) {
            FcmUtil.getFcmUtil().syncFcmToken(null)
        }
        LifeTreeDataSource().updateSpiritualGrowth(this, null, true)
        if (supportFragmentManager.findFragmentById(android.R.id.content) is UserProfileFragment) {
            mainActivityViewModel.refreshPending = false
            onBackPressed()
        }
        mainActivityViewModel.isLineLD.value = false
    }

    /**
     * Any account change forces a token resync when online; otherwise the token stays marked
     * unsynced.
     */
    override fun onAccountUpdated() {
        FcmUtil.getFcmUtil().setTokenSync(false)
        if (isNetworkConnected(this)) {
            FcmUtil.getFcmUtil().syncFcmToken(null)
        }
    }

    /**
     * Each return of the app to the foreground refreshes AppsFlyer data and reloads app-start
     * data.
     */
    override fun onForeground(activity: Activity) {
        AppsFlyerAppUtil.refreshAppsFlyerData(this)
        AppStart.refreshAppStart()
    }

    /**
     * Same token resync as the other account callbacks, followed by a collection upload when
     * SyncUpLoadCollectionDataSource finds one due.
     */
    override fun onSignedIn() {
        FcmUtil.getFcmUtil().setTokenSync(false)
        if (isNetworkConnected(this)) {
            FcmUtil.getFcmUtil().syncFcmToken(null)
        }
        SyncUpLoadCollectionDataSource.syncIfDue(this)
    }

    /**
     * Connectivity is checked again with isNetworkConnected rather than taken from the flag. Once
     * online, this resyncs the token, refreshes spiritual growth and reloads app-start data.
     */
    override fun onNetworkChanged(isConnected: Boolean) {
        if (isNetworkConnected(this)) {
            FcmUtil.getFcmUtil().syncFcmToken(null)
            LifeTreeDataSource().updateSpiritualGrowth(this, null, true)
            loadAppStart()
        }
    }

    override fun onBackground(activity: Activity) {}

    /**
     * Releases the app status listener and the receiver registered during startup. Clearing
     * isFirstOpenPopup makes the chat popup eligible in the next instance.
     */
    override fun onDestroy() {
        AppUtils.unregisterAppStatusChangedListener(this)
        unregisterReceiver(mNetworkStateReceiver)
        isFirstOpenPopup = false
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Shows the current fragment again so it is displayed after the configuration change.
        mFragmentSwitcher.showFragment(mFragmentSwitcher.currentIndex)
    }

    /**
     * The inverse of selectTab's index mapping; for example, a saved position of 3 gives
     * item_note, and anything outside 0 to 4 falls back to home.
     */
    private fun positionToTabId(position: Int) = when (position) {
        0 -> R.id.item_home
        1 -> R.id.item_find
        2 -> R.id.item_plan
        3 -> R.id.item_note
        4 -> R.id.item_my
        else -> R.id.item_home
    }

    /**
     * Runs when a launched activity finishes with a shared-element return. It refreshes plan data
     * in whichever PlanFragment and HomeFragment instances are currently attached.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        supportFragmentManager.fragments.forEach {
            if (it is PlanFragment) {
                it.refreshChildFragments()
            }
            if (it is HomeFragment) {
                it.refreshPlanList()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // selectTab reads mFragmentSwitcher, so restoring the saved tab here relies on initViews
        // having run within super.onCreate.
        if (savedInstanceState != null) {
            selectTab(positionToTabId(savedInstanceState.getInt("lastFragmentPosition", 0)))
        } else {
            updateChatButton(R.id.item_home)
        }

        ActivityBinder.bind(this)
    }

    override fun onResume() {
        super.onResume()
        if (mFragmentSwitcher.currentFragment != null) {
            // Reports the visible fragment's class as the current screen each time the activity
            // resumes.
            GAEventSendUtil.enterScreen(mFragmentSwitcher.currentFragment!!.javaClass)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the switcher index that onCreate reads back through positionToTabId.
        outState.putInt("lastFragmentPosition", mFragmentSwitcher.currentIndex)
    }

    /**
     * A null intent is ignored. For planReminder and chatService the lang extra must equal the
     * saved locale; every other type needs a topics model whose lang matches. For example,
     * latestPlan with lang "en" and a topics model of "fr" is dropped.
     */
    private fun handleFcmIntent(intent: Intent?, fromNotification: Boolean) {
        val type = intent?.getStringExtra("type")
        val langIntent = intent?.getStringExtra("lang")

        val topicsModel = FcmUtil.getFcmUtil().topicsModel

        if (intent != null) {
            if (type == "planReminder" || type == "chatService") {
                if (langIntent != LocaleUtil.getSavedLocaleCode()) {
                    return
                }
            } else if (topicsModel == null || topicsModel.lang != langIntent) {
                return
            }
        } else {
            return
        }

        // Every non-null type other than planReminder and chatService is counted through
        // recordNotification before dispatch.
        if (type != null && type != "planReminder" && type != "chatService") {
            recordNotification(intent)
        }

        when (intent.getStringExtra("type")) {
            "latestPlan" -> {
                selectTab(R.id.item_plan)
                val planId = intent.getStringExtra("planId")
                val planName = intent.getStringExtra("title")
                val image = intent.getStringExtra("image")
                val lang = intent.getStringExtra("lang")
                var days = 0
                try {
                    // A missing or non-numeric planDays leaves days at 0. In that case the plan
                    // tab is still selected but no detail screen opens.
                    days = intent.getStringExtra("planDays")?.toInt() ?: 0
                } catch (exp: Exception) {
                    exp.printStackTrace()
                }
                (days > 0).invokeIfTrue {
                    val plan = Plan(
                        id = planId ?: "",
                        title = planName ?: "",
                        image = image ?: "",
                        planDays = days,
                        lang = lang
                    )
                    PlanDetailActivity.startSinglePlan(this@MainActivity, plan, null)
                    GAEventSendUtil.logSpiritPlanClick(planName ?: "", 6)
                }
            }
            "latestArticle" -> {
                selectTab(R.id.item_find)
                val articleId = intent.getStringExtra("articleId")?.toInt()
                val articleType = intent.getStringExtra("articleType")
                val image = intent.getStringExtra("image")
                val summary = intent.getStringExtra("summary")
                // Missing extras become -1 for the id and empty strings for the other fields.
                val article = Article(
                    id = articleId ?: -1,
                    type = (articleType ?: ""),
                    thumbnail = image ?: "",
                    summary = summary ?: ""
                )

                (mFragmentSwitcher.getFragmentAt(1) as? FindFragment)?.apply {
                    scrollToSection(intent.getStringExtra("mode") ?: "")
                }

                val imagePath = intent.getStringExtra("imagePath")
                if (null != imagePath) {
                    // The image path is saved under the article image key before the detail screen
                    // opens.
                    var articleUrl by PreferencesDelegateFactory.create(ImageCacheKeys.articleImageKey, "")
                    articleUrl = imagePath
                }
                // Only the exact type "article" opens ArticleDetailActivity; every other type,
                // including a missing one, opens the scripture screen.
                if (articleType == "article") {
                    ArticleDetailActivity.start(this, article)
                    GAEventSendUtil.logArticleClick(article.title, 4)
                } else {
                    ScriptureDetailActivity.start(this, article)
                    GAEventSendUtil.logSpiritArticleClick(article.title, 2)
                }
            }
            "latestVideo" -> {
                selectTab(R.id.item_find)
                val articleId = intent.getStringExtra("articleId")?.toInt()
                val videoId = intent.getStringExtra("videoId")

                (mFragmentSwitcher.getFragmentAt(1) as? FindFragment)?.apply {
                    scrollToSection(intent.getStringExtra("mode") ?: "")
                }

                // A video opens only for a non-empty videoId; without one, the find tab is simply
                // shown.
                videoId?.takeIf { it.isNotEmpty() }?.also {
                    val article = Article(
                        id = articleId ?: -1,
                        videoId = it
                    )
                    YoutubeActivity.start(this, article)
                    GAEventSendUtil.logVideoClick(article.title, 4)
                }
            }
            "planReminder" -> {
                selectTab(R.id.item_plan)
                openPlanFromIntent(intent)
            }
            "notification" -> {
                selectTab(R.id.item_my)
                // The parsed message is stored first. Tablets then publish the detail fragment
                // through the view model, while phones replace in the message list and then the
                // detail.
                val message = FcmUtil.parseMessage(intent)
                UserRepository.instance.insertMessages(listOf(message))
                if (isPad) {
                    mainActivityViewModel.moreDetailCurrentFragment.value =
                        Pair("normal", UserMessageDetailFragment.newInstance(message))
                } else {
                    replaceFragment(UserMessageFragment.newInstance())
                    replaceFragment(UserMessageDetailFragment.newInstance(message))
                }
                GAEventSendUtil.logMessageView(1)
            }
            "chat", "chatService" -> {
                // The isClickAllowed gate stops repeated chat intents from running closeAndGo
                // again.
                if (!isClickAllowed()) {
                    return
                }
                ChatFragment.getCurrent()?.closeAndGo(supportFragmentManager)
            }
        }
    }

    private fun handleDynamicLinks(intent: Intent?) {
        logBuilder.append("dealWithDynamicLinks : intent是否为空？${intent == null}\n")
        if (intent != null) {
            logBuilder.append("dealWithDynamicLinks : :intent.data：${intent.data}\n")
                .append("dealWithDynamicLinks : :intent.action：${intent.action}\n")
            // When the data's authority equals the id from LinkConfig.getAppStoreId(), the link is
            // resolved from the Uri alone; otherwise it is resolved from the whole intent.
            val pendingDynamicLinkData =
                if (intent.data != null && intent.data?.authority == LinkConfig.getAppStoreId()) FirebaseDynamicLinks.getInstance().getDynamicLink(intent.data!!) else FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            // Listeners are bound to this activity, so Tasks removes them when it stops. A null
            // link or a failure falls back to handleCustomDynamicLink.
            pendingDynamicLinkData
                .addOnSuccessListener(this) { linkData ->
                    logBuilder.append("dealWithDynamicLinks : 动态链接是否为空？${linkData == null}\n")
                    if (linkData != null) {
                        logBuilder.append("dealWithDynamicLinks : 动态链接： ${linkData.link}\n")
                        this@MainActivity.print("dealWithDynamicLinks : 动态链接： ${linkData.link}\n")
                        val deepLink: Uri = linkData.link
                        handleDynamicLink(deepLink)
                    } else {
                        handleCustomDynamicLink(intent)
                        onLinkHandled()
                    }
                }
                .addOnFailureListener(this) { _ ->
                    logBuilder.append("dealWithDynamicLinks : 动态链接解析失败\n")
                    handleCustomDynamicLink(intent)
                    onLinkHandled()
                }
        } else {
            onLinkHandled()
        }
    }

    /**
     * Acts only on data strings containing one of the two link hosts. The redirect is resolved by
     * AppClient, and the result is handled on the UI thread.
     */
    private fun handleCustomDynamicLink(intent: Intent?) {
        val deepLink: String = intent?.data?.toString() ?: ""
        if (deepLink.isNotEmpty() && (deepLink.contains("links.app-one.example") || deepLink.contains("links.app-two.example"))) {
            AppClient.resolveRedirectUrl(deepLink) {
                runOnUiThread {
                    if (it.isNotEmpty()) {
                        if (it.startsWith("intent://")) {
                            val intentUrlPair = IntentUrlParser.parseIntentUrl(it)
                            if (intentUrlPair.first.equals(packageName) && intentUrlPair.second?.startsWith("http") == true) {
                                handleDynamicLink(Uri.parse(intentUrlPair.second.toString()))
                            }
                        } else if (it.startsWith("http")) {
                            handleDynamicLink(Uri.parse(it))
                        }
                    }
                }
            }
        }
    }

    /**
     * The lang query parameter must equal the saved locale, so a mismatched link, or one without
     * lang when a locale is saved, stops here.
     */
    private fun handleDynamicLink(deepLink: Uri) {
        val lang = deepLink.getQueryParameter("lang")
        logBuilder.append("handleTrueDynamicLink : 语言是否相同？${lang == LocaleUtil.getSavedLocaleCode()}\n")
        if (lang != LocaleUtil.getSavedLocaleCode()) {
            onLinkHandled()
            return
        }
        val imagePath = deepLink.getQueryParameter("imagePath")
        logBuilder.append("handleTrueDynamicLink : imagePath:$imagePath\n")
            .append("handleTrueDynamicLink : type:${deepLink.getQueryParameter("type")}\n")
        when (deepLink.getQueryParameter("type")) {
            "article" -> {
                // Article links store their image path, then open the article or scripture screen
                // by article.type; an unparseable link opens nothing.
                val article: Article? = LinkConfig.parseArticleLink(deepLink)
                logBuilder.append("handleTrueDynamicLink : article是否为空？${article?.toString()}\n")
                onLinkHandled()
                imagePath?.let {
                    var articleUrl by PreferencesDelegateFactory.create(ImageCacheKeys.articleImageKey, "")
                    articleUrl = it
                }
                if (article != null) {
                    if (article.type == "article") {
                        ArticleDetailActivity.start(this, article)
                    } else {
                        ScriptureDetailActivity.start(this, article)
                    }
                }
            }
            "plan" -> {
                // Plan links store their image path under the plan key and open the single-plan
                // screen, passing false as the fourth argument.
                val plan: Plan? = LinkConfig.parsePlanLink(deepLink)
                imagePath?.let {
                    var planUrl by PreferencesDelegateFactory.create(ImageCacheKeys.planImageKey, "")
                    planUrl = it
                }
                if (plan != null) {
                    PlanDetailActivity.startSinglePlan(this, plan, null, false)
                }
            }
            "app" -> {
            }
        }
    }

    private fun onLinkHandled() {
        // no-op
    }

    /**
     * Records the notification id together with this context, and only when the notificationId
     * extra has text.
     */
    private fun recordNotification(intent: Intent?) {
        val notificationId = intent?.getStringExtra("notificationId")
        if (notificationId.hasText()) {
            val helper = mNotificationStatisticHelper
            helper.collectNotificationId(notificationId!!, this)
        }
    }

}
