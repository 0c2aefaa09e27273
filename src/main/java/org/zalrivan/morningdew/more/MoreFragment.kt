/*
 * Builds the "more" screen: the user header, a menu of detail pages, a live-chat entry and a list
 * of recommended apps, all updated from LiveData and ChatConfig observers set up in initView and
 * initData. Menu clicks reach onMenuItemClick, which opens a detail fragment through
 * createFragment and switchFragment, shows a login dialog, or opens a chat, link or activity. On a
 * tablet (isPad) detail fragments are added once to R.id.container_fragment and shown or hidden
 * beside this menu; on a phone each is added over android.R.id.content and pushed on the back
 * stack. currentFragment and selectedView are shared by every switch and decide which fragment
 * gets hidden next and which menu item is highlighted.
 */
package org.zalrivan.morningdew.more

import android.content.res.Configuration
import android.os.Build
import android.preference.PreferenceManager
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.callarel.nightmodel.NightModelManager
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.visible
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ui.util.dpToPx
import ui.util.isNetworkConnected
import ui.util.setOnClick
import org.zalrivan.morningdew.util.ApiLevelChecker
import org.zalrivan.morningdew.util.IntentHelper
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.AppStartModel
import org.zalrivan.morningdew.api.model.RecommendApp
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.AppStart
import org.zalrivan.morningdew.app.GlideApp
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.isNullOrEmpty
import org.zalrivan.morningdew.ext.loadImageFromApp
import org.zalrivan.morningdew.ext.setOnClickListeners
import org.zalrivan.morningdew.ext.setTextAndDrawableColors
import org.zalrivan.morningdew.ext.showFragmentToast
import org.zalrivan.morningdew.find.FindFragment
import org.zalrivan.morningdew.home.HomeFragment
import org.zalrivan.morningdew.livechat.ChatFragment
import org.zalrivan.morningdew.more.cleanAppData.CacheRemover
import org.zalrivan.morningdew.note.EditNoteFragment
import org.zalrivan.morningdew.note.NoteFragment
import org.zalrivan.morningdew.plan.PlanFragment
import org.zalrivan.morningdew.user.LoginFragment
import org.zalrivan.morningdew.user.UserMessageDetailFragment
import org.zalrivan.morningdew.user.UserMessageFragment
import org.zalrivan.morningdew.user.UserProfileFragment
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.KeyboardUtil
import org.zalrivan.morningdew.util.LinkOpener
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.isPhone
import org.zalrivan.morningdew.view.BadgeView
import org.zalrivan.morningdew.view.ThumbnailImageView
import org.lorsavan.livechat.ChatConfig
import org.lorsavan.livechat.ChatObserver
import org.lorsavan.livechat.ChatStore
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.lorsavan.screenadapt.adapt.ViewWidthAdapt

/**
 * The menu half of the tablet layout and the whole screen on a phone; its own fields only track
 * the detail fragment and the highlighted menu row.
 */
class MoreFragment : BaseFragment() {

    companion object

    /**
     * The detail fragment last passed to switchFragment. beginTransaction hides it before the next
     * one is shown, highlightFragmentItem reads it again, and setUserVisibleHint and the click
     * listener branch on its type.
     */
    private var currentFragment: Fragment? = null

    /**
     * The menu view that currently has isSelected set, kept so setSelectedItem can clear it before
     * selecting another.
     */
    private var selectedView: View? = null

    // 用来保存和更新选中区域的位置信息
    private val locationOnScreen = IntArray(2)


    override val layoutId: Int get() {
        return R.layout.more_fragment
    }

    /**
     * The only action here is to clear mainViewModel's isRefreshPending flag when it is set; a
     * null mainViewModel leaves nothing to do.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mainViewModel != null && mainViewModel!!.isRefreshPending) {
            mainViewModel?.isRefreshPending = false
        }
    }

    /**
     * Both observers are bound to this fragment, so they stop when it is destroyed, and each
     * replays the latest value when it starts.
     */
    override fun initData() {
        // The unread message count from the shared view model goes into the badge as it changes.
        mainViewModel?.currentUserMsgAmount?.observe(this, Observer {
            val badgeView = requireView().findViewById<BadgeView>(R.id.tv_more_message_count)
            badgeView.setNumber(it)
        })

        // Only a non-null user whose userStatus is 1 counts as logged in; a null user or any other
        // status shows the login prompt.
        UserRepository.getInstance().getUserLiveData().observe(this, Observer { userBean ->
            if (userBean != null && userBean.userStatus == 1) {
                showLoggedInUser(userBean)
            } else {
                showLoggedOutUser()
            }
        })
    }

    /**
     * Click listeners, live chat and recommended apps are wired before the tablet branch below,
     * which may switch to a detail page at once and so needs the menu views ready.
     */
    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_avatar).setImageResource(R.drawable.empty_photo)
        initClickListener()
        initLiveChat()
        initRecommendApp()
        // Registers a width adapter for the scroll view with the values 319 and 400, applies it at
        // once with refreshAll, and keeps it in the screenAdapt property, which this class does
        // not declare.
        val screenAdapt = ScreenAdapt()
        val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.nsv_scroll_view)
        screenAdapt.addAdapter(ViewWidthAdapt(nestedScrollView, 319, 400))


        screenAdapt.refreshAll()
        this.screenAdapt = screenAdapt

        // On a tablet the first init (no detail page chosen yet) hides the other fragments in the
        // activity and opens the settings page as the default detail.
        if (isPad) {
            if (currentFragment == null) {

                // Classes kept visible when the rest of the activity's fragments are hidden. The
                // test is an exact class match, so a subclass of one of these is still hidden.
                val listOf = arrayListOf<Class<*>>(
                    MoreFragment::class.java,
                    HomeFragment::class.java,
                    FindFragment::class.java,
                    PlanFragment::class.java,
                    NoteFragment::class.java,
                    EditNoteFragment::class.java
                )
                // The non-null assertion throws if the fragment is detached at this point.
                val transaction = activity!!.supportFragmentManager.beginTransaction()
                val fragments = activity!!.supportFragmentManager.fragments
                val filter = fragments.filter {
                    it::class.java !in listOf
                }


                for (fragment in filter) {
                    transaction.hide(fragment)
                }
                try {
                    transaction.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // commit throws IllegalStateException once the activity's state is saved; the
                    // retry builds the same hide transaction from a fresh fragment list, commits
                    // it allowing state loss, and reports the exception to Crashlytics.
                    val ts = activity!!.supportFragmentManager.beginTransaction()
                    val fnt = activity!!.supportFragmentManager.fragments
                    val filteredList = fnt.filter {
                        it::class.java !in listOf
                    }

                    for (fremup in filteredList) {
                        ts.hide(fremup)
                    }

                    ts.commitAllowingStateLoss()
                    FirebaseCrashlytics.getInstance().log("更多: initView Transaction异常")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }


                // Setting the selection here as well marks the settings row even before any click
                // has set a selection.
                switchFragment(SettingFragment::class.java)
                setSelectedItem(requireView().findViewById<View>(R.id.tv_more_setting))
            }
        }

        // Runs on phones and tablets alike, so detail switches asked for by the activity's view
        // model work on both.
        observeSwitchFragment()
        if (isPad) {
            observeNightMode()
        }

        // Recolours the menu texts each time NightModelManager reports a change.
        NightModelManager.observe(this) {
            applyNightMode()
        }


        // Lets testers switch between the backend servers
        if (!AppSettings.isEnabled()) {
            // This row appears only when AppSettings.isEnabled() returns false; in other cases it
            // keeps the visibility it has in the layout.
            val tvSwitchServer = requireView().findViewById<TextView>(R.id.tv_more_switch_server)
            tvSwitchServer.visible()
            // The label names the server in use: a serverUrl containing "apptest" shows "kr",
            // anything else "cn".
            val serverName =
                if (App.getInstance().serverUrl.contains("apptest")) "kr" else "cn"
            tvSwitchServer.text = "切换后台（当前为$serverName）"
            tvSwitchServer.setOnClickListener {
                // The click stores the other server's name, "cn" when the URL contains "apptest"
                // and "kr" otherwise, under "currentServer" in the default preferences, then calls
                // CacheRemover.clearAppData().
                val serverName =
                    if (App.getInstance().serverUrl.contains("apptest")) "cn" else "kr"
                PreferenceManager.getDefaultSharedPreferences(tvSwitchServer.context).edit()
                    .putString(
                        "currentServer",
                        serverName
                    ).apply()
                CacheRemover.clearAppData()
            }
        }
    }

    /**
     * Listens for detail-page requests from MainActivity's view model; with any other host
     * activity nothing is observed.
     */
    private fun observeSwitchFragment() {
        val mainActivity = activity
        if (mainActivity is MainActivity ) {
            mainActivity.viewModel.moreDetailCurrentFragment.observe(this, Observer {
                // Only pairs whose first value is "normal" are handled. The second value may be a
                // ready BaseFragment, which is shown as it is, or a Class, which goes through
                // createFragment so an existing instance is reused; any other type is ignored.
                if (it.first == "normal") {
                    val something = it.second
                    if (something is BaseFragment) {
                        switchFragment(something)
                    } else if (something is Class<*>) {
                        switchFragment(something)
                    }
                }
            })
        }
    }

    /**
     * Sets the chat dot once from ChatConfig, then keeps the dot, the chat row and mainViewModel's
     * moreShowDot in step through two observers.
     */
    private fun initLiveChat() {
        val ivMoreLiveDot = requireView().findViewById<ImageView>(R.id.iv_more_live_dot)
        var isShowDot = false
        val config = ChatConfig
        // This first state looks only at ChatConfig, without the ChatStore.isChatPlatform() test
        // used by updateLiveDot; each later change goes through updateLiveDot.
        if (config.number > 0 || !config.isOpened) {
            isShowDot = true
        }

        if (isShowDot) {
            ivMoreLiveDot.visibility = View.VISIBLE
        } else {
            ivMoreLiveDot.visibility = View.GONE
        }



        // Fires on every ChatConfig change while this fragment is alive.
        config.observe(this, object : ChatObserver {
            override fun onChanged() {
                updateLiveDot()

                //更多页面的点点需要刷新
                mainViewModel?.let {
                    // Sets moreShowDot to the opposite of its current value, with null read as
                    // false, so the value changes on every call and its observers run each time.
                    it.moreShowDot?.setValue(!(mainViewModel?.moreShowDot?.value ?: false))
                }
            }
        })

        // Each new chat model flips moreShowDot as above, recomputes the dot and redraws the chat
        // row.
        ChatStore.getChatModelData().observe(this, Observer { chatModel ->
            mainViewModel?.let {
                it.moreShowDot?.setValue(!(mainViewModel?.moreShowDot?.value ?: false))
            }
            updateLiveDot()
            // Platform "chat" uses the built-in icon and label; any other platform takes the text
            // and icon from the model, so a null home leaves a null description and an empty Glide
            // load.
            if (chatModel.home?.platform == "chat") {
                requireView().findViewById<ImageView>(R.id.iv_more_live_chat).setImageResource(
                    R.drawable.ic_live_chat)
                requireView().findViewById<TextView>(R.id.tv_more_live_chat).text = getString(R.string.label_chat_with_us)
            } else {
                requireView().findViewById<TextView>(R.id.tv_more_live_chat).text = chatModel.home?.description
                GlideApp.with(requireView().findViewById<ImageView>(R.id.iv_more_live_chat))
                    .load(chatModel.home?.icon)
                    .into(requireView().findViewById<ImageView>(R.id.iv_more_live_chat))
            }
        })
    }

    /**
     * Shows recommended apps from the app-start data. A status other than 200 changes nothing, so
     * the list from an earlier successful response stays on screen.
     */
    private fun initRecommendApp() {
        AppStart.getAppStartData().observe(this, Observer<AppStartModel> {
            if (it.status == 200) {
                // A null or empty list hides the header and list and drops the adapter, so the
                // next non-empty list builds a new one.
                if (!it.recommendApp.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_more_recommend_app).visibility = View.VISIBLE
                    // The singular label is used only when exactly one app is offered.
                    requireView().findViewById<TextView>(R.id.tv_more_recommend_app).text = if (it.recommendApp.size==1) getString(R.string.label_recommend_app) else getString(R.string.label_recommend_app_list)
                    requireView().findViewById<RecyclerView>(R.id.rv_more_recommend).visibility = View.VISIBLE
                    // The adapter is built once and fed through submitList on later emissions, so
                    // DiffUtil only redraws the rows that changed.
                    if (requireView().findViewById<RecyclerView>(R.id.rv_more_recommend).adapter == null) {
                        requireView().findViewById<RecyclerView>(R.id.rv_more_recommend).adapter =
                            object : BaseListAdapter<RecommendApp>(object :
                                DiffUtil.ItemCallback<RecommendApp>() {
                                override fun areContentsTheSame(
                                    oldItem: RecommendApp,
                                    newItem: RecommendApp
                                ): Boolean {
                                    return oldItem == newItem
                                }

                                // Rows are matched by appId and redrawn when the two items are no
                                // longer equal, which leaves item equality to RecommendApp's own
                                // equals.
                                override fun areItemsTheSame(
                                    oldItem: RecommendApp,
                                    newItem: RecommendApp
                                ): Boolean {
                                    return oldItem.appId == newItem.appId
                                }

                            }) {
                                // it here is still the observer's AppStartModel, so the first list
                                // goes in as soon as the adapter is made.
                                init {
                                    submitList(it.recommendApp)
                                }

                                override fun getLayoutId(): Int {
                                    return R.layout.recommend_item_more_token_fragment
                                }

                                // Fills one row and decides the info text's line limit from how
                                // many lines the title takes at the width computed below.
                                override fun convert(holder: BaseViewHolder, item: RecommendApp) {
                                    holder.itemView.findViewById<TextView>(R.id.tv_title).text =
                                        item.name

                                    // The 400 and 319 here are the same widths given to
                                    // ViewWidthAdapt in initView, each less 116. For example, the
                                    // tablet branch measures against SizeUtils.dp2px(400f) - SizeUtils.dp2px(116f),
                                    // the equivalent of 284. Keep these numbers in step with the
                                    // adapter values, or the measured line count will stop
                                    // matching the title's real width.
                                    var textWidth = if (isPhone()) {
                                        // On a phone the width is the app screen width less 100dp;
                                        // at density 3 on a 1080px screen that is 1080 - 300 =
                                        // 780px.
                                        ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(100f)
                                    } else if (ScreenUtils.isLandscape()) {
                                        SizeUtils.dp2px(400f) - SizeUtils.dp2px(116f)
                                    } else {
                                        SizeUtils.dp2px(319f) - SizeUtils.dp2px(116f)
                                    }
                                    // StaticLayout breaks the title with the title's own paint and
                                    // the line spacing of spacing_view, so the count tracks what
                                    // the title view will show at that width.
                                    val lineCount = StaticLayout(item.name,
                                        holder.itemView.findViewById<TextView>(R.id.tv_title).paint, textWidth, Layout.Alignment.ALIGN_NORMAL,
                                        holder.getView<TextView>(R.id.spacing_view).lineSpacingMultiplier,
                                        holder.getView<TextView>(R.id.spacing_view).lineSpacingExtra, true).lineCount

                                    holder.itemView.findViewById<TextView>(R.id.tv_info).text =
                                        item.info

                                    // A title of two or more lines leaves the info text one line;
                                    // a one-line title lets it take up to two lines.
                                    if (lineCount >= 2) {
                                        holder.itemView.findViewById<TextView>(R.id.tv_info).run {
                                            isSingleLine = true
                                        }
                                    } else {
                                        holder.itemView.findViewById<TextView>(R.id.tv_info).run {
                                            isSingleLine = false
                                            maxLines = 2
                                        }
                                    }

                                    // item.icon is a path appended to the current serverUrl with a
                                    // slash between them.
                                    loadImageFromApp(App.getInstance().serverUrl + "/" + item.icon, holder.itemView.findViewById<ThumbnailImageView>(R.id.iv_icon))
                                    // Opens the app named by appId when it has a launcher
                                    // activity, or the item's url when getLauncherActivity returns
                                    // null or empty, and logs the app name either way.
                                    holder.itemView.setOnClick {
                                        val string =
                                            ActivityUtils.getLauncherActivity(item.appId)

                                        if (string.isNullOrEmpty()) {
                                            LinkOpener.openUrl(item.url)
                                        } else {
                                            ActivityUtils.startActivity(item.appId, string)
                                        }

                                        GAEventSendUtil.logRecommendApp(item.name)
                                    }

                                }
                            }
                    } else {
                        (requireView().findViewById<RecyclerView>(R.id.rv_more_recommend).adapter as BaseListAdapter<RecommendApp>).submitList(
                            it.recommendApp
                        )
                    }
                } else {
                    // Clearing the adapter makes the next non-empty list go through the creation
                    // branch again.
                    requireView().findViewById<TextView>(R.id.tv_more_recommend_app).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_more_recommend).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rv_more_recommend).adapter = null
                }
            }
        })

    }

    /**
     * Registered only on tablets; each refreshMoreFragmentSelectedStatus event re-highlights the
     * menu row of the current detail page.
     */
    private fun observeNightMode() {
        val activity1 = activity
        if (activity1 is MainActivity) {
            activity1.viewModel.refreshMoreFragmentSelectedStatus.observe(this, Observer {
                //点击高亮选中的切换
                highlightFragmentItem(currentFragment)
            })
        }
    }

    /**
     * Shows the dot only for the chat platform and only while ChatConfig has a number above zero
     * or is not opened; every other case hides it.
     */
    private fun updateLiveDot() {
        val ivMoreLiveDot = requireView().findViewById<ImageView>(R.id.iv_more_live_dot)
        var isShowDot = false
        if (ChatStore.isChatPlatform()) {
            val config = ChatConfig
            if (config.number > 0 || !config.isOpened) {
                isShowDot = true
            }
        }

        if (!isShowDot) {
            ivMoreLiveDot.visibility = View.GONE
        } else {
            ivMoreLiveDot.visibility = View.VISIBLE
        }
    }
    /**
     * Recolours only when ApiLevelChecker.isSupportedLevel() is true; otherwise the layout colours
     * stay.
     */
    private fun applyNightMode() {
        if (ApiLevelChecker.isSupportedLevel()) {
            val titleColor = ContextCompat.getColor(context!!, R.color.color_FFFDF3)
            val textSecondColor = ContextCompat.getColor(context!!, R.color.color_192234)
            // Twelve menu texts are passed, including the server switch row, which is recoloured
            // even while hidden.
            val tvArray = arrayOf<TextView>(
                requireView().findViewById(R.id.tv_more_collection)
                , requireView().findViewById(R.id.tv_more_feedback)
                , requireView().findViewById(R.id.tv_more_about_us)
                , requireView().findViewById(R.id.tv_about_app)
                , requireView().findViewById(R.id.tv_more_share_app)
                , requireView().findViewById(R.id.tv_more_tag)
                , requireView().findViewById(R.id.tv_more_msg)
                , requireView().findViewById(R.id.tv_more_setting)
                , requireView().findViewById(R.id.tv_more_live_chat)
                , requireView().findViewById(R.id.tv_life_tree)
                , requireView().findViewById(R.id.tv_more_switch_server)
                , requireView().findViewById(R.id.tv_more_lang)
            )

            setTextAndDrawableColors(titleColor, textSecondColor, tvArray)
        }
    }

    /**
     * Runs the action for one menu view, then on a tablet marks it selected. An early return, such
     * as a refused click or the missing network for About us, skips that selection.
     */
    private fun onMenuItemClick(view: View) {
        if (isPad) {
            KeyboardUtil.hideKeyboard(activity!!)
        }

        // Each branch compares the clicked view against a fresh findViewById lookup of the same
        // ID, so only the listener views from initClickListener reach a branch.
        when (view) {
            requireView().findViewById<TextView>(R.id.tv_more_collection) -> {
                if (UserContext.getInstance().isLoggedIn) {
                    switchFragment(MyCollectionFragment::class.java)
                } else {
                    // When isClickAllowed() returns false the click is dropped and no login dialog
                    // is made.
                    if (!isClickAllowed()) {
                        return
                    }
                    // createFragment reuses a LoginFragment already in the activity's manager
                    // under its class name; null means it could not be created, and then nothing
                    // is shown.
                    val loginInProgressFragment = createFragment(LoginFragment::class.java) as LoginFragment?
                    if (loginInProgressFragment != null) {
                        loginInProgressFragment.loginInProgress = true
                        loginInProgressFragment.loginCallback = {
                            switchFragment(MyCollectionFragment::class.java)
                        }
                        // After a login, loginCallback opens collections; loginInProgress is set
                        // only in this branch.
                        loginInProgressFragment.showDialog(fragmentManager!!)
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.tv_more_feedback) -> {
                switchFragment(FeedbackFragment::class.java)
            }
            requireView().findViewById<TextView>(R.id.tv_more_about_us) -> {
                // About us needs a connection: with none, a toast is shown and the method returns
                // before the page or the selection changes.
                if (!isNetworkConnected(App.getInstance())) {
                    showFragmentToast(R.string.toast_no_network_to_about_us)
                    return
                }
                switchFragment(AboutUsFragment::class.java)
            }
            requireView().findViewById<TextView>(R.id.tv_about_app) -> {
                switchFragment(AboutAppFragment::class.java)
            }
            requireView().findViewById<TextView>(R.id.tv_more_share_app) -> {
                switchFragment(ShareAppFragment::class.java)
            }
            requireView().findViewById<TextView>(R.id.tv_more_tag) -> {
                if (UserContext.getInstance().isLoggedIn) {
                    switchFragment(MyTagFragment::class.java)
                } else {
                    if (!isClickAllowed()) {
                        return
                    }
                    val loginInProgressFragment = createFragment(LoginFragment::class.java) as LoginFragment?
                    if (loginInProgressFragment != null) {
                        loginInProgressFragment.loginCallback = {
                            switchFragment(MyTagFragment::class.java)
                        }
                        loginInProgressFragment.showDialog(fragmentManager!!)
                    }
                }
            }
            // Avatar, edit link and name share one branch: the profile when logged in, otherwise a
            // login dialog without a callback, so nothing opens after logging in.
            requireView().findViewById<View>(R.id.iv_avatar), requireView().findViewById<TextView>(R.id.tv_user_edit), requireView().findViewById<TextView>(R.id.tv_user_name) -> {
                if (UserContext.getInstance().isLoggedIn) {
                    switchFragment(UserProfileFragment::class.java)
                } else {
                    if (!isClickAllowed()) {
                        return
                    }
                    val loginInProgressFragment = createFragment(LoginFragment::class.java) as LoginFragment?
                    if (loginInProgressFragment != null) {
                        loginInProgressFragment.showDialog(fragmentManager!!)
                    }
                }
            }
            requireView().findViewById<View>(R.id.rl_more_msg) -> {
                switchFragment(UserMessageFragment::class.java)
            }
            requireView().findViewById<TextView>(R.id.tv_more_setting) -> {
                switchFragment(SettingFragment::class.java)
            }
            requireView().findViewById<View>(R.id.rl_more_live_chat) -> {
                if (!isClickAllowed()) {
                    return
                }
                // The built-in platform opens ChatFragment as a dialog; any other platform opens
                // the model's link, an empty string when home or url is null, with its platform
                // name.
                val chatStore = ChatStore
                if (chatStore.isChatPlatform()) {
                    // 如果是 chat 直接弹起 chat
                    val fragment = ChatFragment.newInstance()
                    fragment?.showDialog(activity!!.supportFragmentManager)
                } else {
                    // 其他渠道直接打开对应链接
                    val url = chatStore.getChatModelData().value?.home?.url
                        ?: ""
                    val platform =
                        chatStore.getChatModelData().value?.home?.platform
                    LinkOpener.openLink(url, platform)
                }
                GAEventSendUtil.logChat("更多")
            }
            requireView().findViewById<TextView>(R.id.tv_life_tree) -> {
                // Tablets show the life tree page as a dialog on the context's fragment manager;
                // phones start LifeTreeDetailActivity with no extras, and only while a context is
                // attached.
                if (isPad) {
                    (createFragment(LifeTreeDetailFragment::class.java) as LifeTreeDetailFragment?)?.showDialog((context as FragmentActivity).supportFragmentManager)

                } else {
                    val pair = arrayOf<Pair<String, Any>>()
                    if (context != null) {
                        startActivity(IntentHelper.createIntent(context!!, LifeTreeDetailActivity::class.java, pair))
                    }
                }

                GAEventSendUtil.logLifeTreeClick(1)
            }
            requireView().findViewById<TextView>(R.id.tv_more_lang) -> {
                switchFragment(LanguageFragment::class.java)
            }
        }

        // On a tablet the clicked view is selected last, after any highlight done inside
        // switchFragment, so the clicked row is the one left selected.
        if (isPad && view != requireView().findViewById<TextView>(R.id.tv_more_switch_server)) {
            setSelectedItem(view)
        }
    }

    /**
     * Binds one listener to fourteen menu views, each routed to onMenuItemClick.
     */
    private fun initClickListener() {

        val viewArray = arrayOf<View>(
                requireView().findViewById<TextView>(R.id.tv_more_collection),
                requireView().findViewById<TextView>(R.id.tv_more_feedback),
                requireView().findViewById<TextView>(R.id.tv_more_about_us),
                requireView().findViewById<TextView>(R.id.tv_about_app),
                requireView().findViewById<TextView>(R.id.tv_more_share_app),
                requireView().findViewById<View>(R.id.iv_avatar),
                requireView().findViewById<TextView>(R.id.tv_user_edit),
                requireView().findViewById<TextView>(R.id.tv_more_tag),
                requireView().findViewById<View>(R.id.rl_more_msg),
                requireView().findViewById<TextView>(R.id.tv_more_setting),
                requireView().findViewById<View>(R.id.rl_more_live_chat),
                requireView().findViewById<TextView>(R.id.tv_life_tree),
                requireView().findViewById<TextView>(R.id.tv_user_name),
                requireView().findViewById<TextView>(R.id.tv_more_lang))

        // On a tablet, leaving a profile page while the keyboard is up first asks for
        // confirmation; on confirm the flag is cleared and the same click is replayed, while
        // cancelling leaves the page as it was.
        setOnClickListeners(*viewArray) {
            if (isPad && isPadCheck(it)) {
                if (currentFragment is UserProfileFragment) {
                    if (mainViewModel!!.isKeyboardVisible) {
                        // 编辑资料时先确认是否离开
                        (currentFragment as UserProfileFragment).showLeaveConfirmDialog {
                            mainViewModel!!.isKeyboardVisible = false
                            onMenuItemClick(it)
                        }
                        return@setOnClickListeners
                    }
                }
            }

            onMenuItemClick(it)
        }

    }

    /**
     * True for views that replace the tablet's detail page; the profile entries, live chat, life
     * tree and server switch return false and skip the leave check.
     */
    private fun isPadCheck(it: View?) =
        it != requireView().findViewById<View>(R.id.iv_avatar) &&
            it != requireView().findViewById<TextView>(R.id.tv_user_edit) &&
            it != requireView().findViewById<TextView>(R.id.tv_user_name) &&
            it != requireView().findViewById<View>(R.id.rl_more_live_chat) &&
            it != requireView().findViewById<TextView>(R.id.tv_life_tree)&&
            it != requireView().findViewById<TextView>(R.id.tv_more_switch_server)

    /**
     * A class is resolved to the existing instance tagged with its simple name, or a new one,
     * before switching.
     */
    private fun switchFragment(clz: Class<*>) {
        val fragment = createFragment(clz)
        switchFragment(fragment)
    }

    /**
     * 创建fragment对象，已存在时复用
     *
     * @param className fragment的类
     */
    private fun createFragment(className: Class<*>): Fragment? {
        val activity = activity!!
        val manager = activity.supportFragmentManager
        // The tag is the class's simple name, the same tag switchFragment uses when it adds a
        // fragment, which is what lets an added page be found and reused.
        var fragment = manager.findFragmentByTag(className.simpleName)
        if (fragment == null) {
            try {
                // Reflection needs a public no-argument constructor; any failure is printed and
                // null is returned, which switchFragment treats as nothing to do.
                fragment = className.newInstance() as Fragment
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return fragment
    }

    /**
     * 开启事务，并先处理当前的 [currentFragment].
     */
    private fun beginTransaction(): FragmentTransaction? {

        // Returns null when detached, and each caller's safe calls then skip the transaction.
        if (activity == null) {
            return null
        }

        val activity1 = activity!!
        val manager = activity1.supportFragmentManager
        // Every call makes a new transaction, so a failed commit can be retried with a fresh one
        // that hides the current page again.
        val transaction = manager.beginTransaction()

        // The current fragment is hidden first, in the same transaction as the show or add that
        // follows; on a phone back may have removed it already, and a removed one is left out.
        currentFragment?.takeIf { it.isAdded }?.let { transaction.hide(it) }
        return transaction
    }

    /**
     * Moves the highlight to view, or clears it when view is null, and stores the view's screen
     * position in locationOnScreen.
     */
    private fun setSelectedItem(view: View?) {
        selectedView?.isSelected = false

        view?.isSelected = true
        selectedView = view
        view?.getLocationOnScreen(locationOnScreen)
    }

    /**
     * Makes fragment the visible detail page, hiding the previous one in the same transaction.
     */
    private fun switchFragment(fragment: Fragment?) {
        if (activity == null || fragment == null) {
            return
        }

        // Asking for the page already shown does nothing, so the highlight is not recomputed
        // either.
        if (fragment == currentFragment) {
            return
        }

        // A fragment already in the manager is only shown. If commit throws because state is
        // saved, a new transaction is committed allowing state loss and the exception goes to
        // Crashlytics.
        if (fragment.isAdded) {
            try {
                beginTransaction()?.show(fragment)?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
                beginTransaction()?.show(fragment)?.commitAllowingStateLoss()
                FirebaseCrashlytics.getInstance().recordException(e)
                FirebaseCrashlytics.getInstance().log("更多:switchFragment Transaction show 异常")
            }

        } else {
            // Tablets add into the detail container without a back stack entry, so back does not
            // step through detail pages.
            if (isPad) {
                try {
                    beginTransaction()?.add(R.id.container_fragment, fragment,
                        fragment.javaClass.simpleName)?.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                    beginTransaction()?.add(R.id.container_fragment, fragment,
                        fragment.javaClass.simpleName)?.commitAllowingStateLoss()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    FirebaseCrashlytics.getInstance().log("更多:switchFragment Transaction ipad show 异常")
                }

            } else {
                // Phones add the page over the whole content area and record the transaction on
                // the back stack, so back removes it and returns to this menu.
                try {
                    beginTransaction()?.add(android.R.id.content, fragment, fragment.javaClass.simpleName)
                        ?.addToBackStack(fragment.tag)
                        ?.commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                    beginTransaction()?.add(android.R.id.content, fragment, fragment.javaClass.simpleName)
                        ?.addToBackStack(fragment.tag)
                        ?.commitAllowingStateLoss()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    FirebaseCrashlytics.getInstance().log("更多:switchFragment Transaction iphone show 异常")
                }
            }
        }
        // Set after the commit attempt, so the next switch hides this fragment.
        currentFragment = fragment
        highlightFragmentItem(fragment)
    }

    // 根据当前显示的fragment点亮对应的菜单项
    private fun highlightFragmentItem(fragment: Fragment?) {
        // Several pages map to one row, such as privacy pages to settings and the license page to
        // about; a type with no row here leaves the selection unchanged.
        if (fragment is UserMessageFragment || fragment is UserMessageDetailFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_more_msg))
        } else if (fragment is MyCollectionFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_more_collection))
        } else if (fragment is MyTagFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_more_tag))
        } else if (fragment is SettingFragment || fragment is PrivacyFragment || fragment is ChatPrivacyFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_more_setting))
        } else if (fragment is FeedbackFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_more_feedback))
        } else if (fragment is AboutAppFragment || fragment is LicenseFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_about_app))
        } else if (fragment is AboutUsFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_more_about_us))
        } else if (fragment is UserProfileFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_user_edit))
        } else if (fragment is ShareAppFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_more_share_app))
        } else if (fragment is LanguageFragment) {
            setSelectedItem(requireView().findViewById<View>(R.id.tv_more_lang))
        }
    }

    /**
     * Fills the header for a logged-in user.
     */
    private fun showLoggedInUser(userBean: User) {
        // Chinese locales put the last name first; every other locale puts the first name first,
        // with a single space between.
        requireView().findViewById<TextView>(R.id.tv_user_name).text = if (LocaleUtil.isChinese()) {
            //中文情况下姓在前，名在后
            String.format( "%s %s", userBean.lastName,userBean.firstName)
        }else {
            String.format( "%s %s", userBean.firstName, userBean.lastName)
        }

        requireView().findViewById<TextView>(R.id.tv_user_edit).visible()
        requireView().findViewById<TextView>(R.id.tv_user_edit).text = getString(R.string.title_more_edit_profile)
        // elevation exists only from API 21; the real photo gets none, while the placeholder in
        // showLoggedOutUser gets 4dp.
        if (Build.VERSION.SDK_INT >= 21) {
            requireView().findViewById<View>(R.id.iv_avatar).elevation = 0F
        }
        val ivAvatar = requireView().findViewById<View>(R.id.iv_avatar)
        if (ivAvatar is ImageView) {
            loadImageFromApp(userBean.avatar, ivAvatar)
        }
    }

    /**
     * Resets the header to the login prompt, the placeholder photo and a hidden edit link.
     */
    private fun showLoggedOutUser() {
        requireView().findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.label_login_or_sign_up)

        requireView().findViewById<TextView>(R.id.tv_user_edit).hide()

        val ivAvatar = requireView().findViewById<View>(R.id.iv_avatar)
        if (ivAvatar is ImageView) {
            ivAvatar.setImageResource(R.drawable.empty_photo)
        }
        if (Build.VERSION.SDK_INT >= 21) {
            requireView().findViewById<View>(R.id.iv_avatar).elevation = dpToPx(4).toFloat()
        }
    }

    /**
     * Acts only after the view exists and only on tablets, for the detail page that is current
     * when visibility changes.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isViewCreated) {
            if (isVisibleToUser) {
                // Becoming visible with the tag page open calls its resetAdapter.
                if (isPad) {
                    if (currentFragment is MyTagFragment) {
                        (currentFragment as MyTagFragment).resetAdapter()
                    }
                }
            } else {
                // Going out of view with settings open posts true to observeRefreshCacheSize
                // through the shared view model.
                if (isPad) {
                    if (currentFragment is SettingFragment) {
                        mainViewModel?.observeRefreshCacheSize?.postValue(true)
                    }
                }

            }

        }
    }

    /**
     * Returns false, turning off the base fragment's analytics handling for this screen.
     */
    override val isGaEnabled: Boolean get() {
        return false
    }

}
