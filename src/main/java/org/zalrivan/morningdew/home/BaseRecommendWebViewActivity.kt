/*
 * Shows one article in a web view inside an app bar and nested scroll layout, with favourite,
 * share, live-chat and recommendation hooks for subclasses. initViews reads the article from the
 * intent, observes its saved state, binds the content at once when the intent already carries
 * content and a share link, and wires the scroll and app-bar listeners. initLayout then fetches
 * the detail from the API, fills in what is missing and stores the recommendations. Offsets
 * captured by the touch, scroll and app-bar callbacks feed updateToolbarLayout and
 * updateChatVisibility, which move the tool row, its shadow and the floating chat button.
 */
package org.zalrivan.morningdew.home

import com.blankj.utilcode.util.BarUtils
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.hide
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.activity_recommend_webview.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseFontWebViewActivity
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.createShareDialog
import org.zalrivan.morningdew.ext.formatHtmlContent
import org.zalrivan.morningdew.ext.formatTimestampString
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.isNotNullOrEmpty
import org.zalrivan.morningdew.ext.isViewClickAllowed
import org.zalrivan.morningdew.home.readsetting.ReadSettings
import org.zalrivan.morningdew.livechat.bindHomeChatModel
import org.zalrivan.morningdew.livechat.bindOtherChatLayout
import org.zalrivan.morningdew.livechat.updateChatButtonMargin
import org.zalrivan.morningdew.more.datasource.MyCollectionViewModel
import org.zalrivan.morningdew.more.datasource.SyncUpLoadCollectionDataSource
import org.zalrivan.morningdew.user.LoginFragment
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog
import org.lorsavan.livechat.ChatModel
import org.lorsavan.livechat.ChatStore
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import network.subscribeResult as subscribeApi
import ui.util.dpToPx
import ui.util.isNetworkConnected
import ui.util.pxToDp
import kotlin.math.abs

abstract class BaseRecommendWebViewActivity : BaseFontWebViewActivity(), View.OnClickListener {

    lateinit var article: Article
    /**
     * Stays 0 when the intent article lacks content or a share link, so a successful fetch copies
     * every field and binds; becomes 1 when cached content was bound in initViews, and is passed
     * to getArticleDetail either way.
     */
    private var loadMode = 0
    /**
     * Set true only by wv_content's play-finish callback and read through isRecommendEnabled.
     */
    protected var playFinished: Boolean = false

    /**
     * Null until the detail request succeeds, then holds that response's recommend list.
     */
    var recommendList: List<Article>? = null

    private val collectionViewModel by lazy {
        ViewModelProviders.of(this).get(MyCollectionViewModel::class.java)
    }

    private var shareDialog: ShareSheetDialog? = null

    /**
     * AppBarLayout's verticalOffset: 0 when fully expanded, negative as it collapses.
     */
    private var appBarOffset = 0
    /**
     * Collapse amount (positive) and scroll position captured at ACTION_DOWN, so
     * updateChatVisibility measures movement within one gesture.
     */
    private var touchAppBarOffset = 0
    private var touchScrollY = 0
    private var isTouching = false
    private val toolShadowTranslationY by lazy {
        dpToPx(this, 56).toFloat()
    }
    private val dp40Px by lazy {
        dpToPx(this, 40)
    }
    /**
     * Set in initViews; subtracted from screen coordinates so they compare with main_content's
     * height.
     */
    private var statusBarHeight = 0

    /**
     * Receives visibility changes from both chat bindings, true when the login dialog opens and
     * false when it is cancelled or dismissed.
     */
    protected open var chatVisibilityListener: ((Boolean) -> Unit)? = null

    private fun observeChat() {
        ChatStore.instance.observe(this, Observer { model ->
            bindChat(model)
        })
    }

    private fun bindChat(model: ChatModel) {
        chat_float_btn.bindHomeChatModel(model, "文章悬浮") { chatVisibilityListener?.invoke(it) }
        ll_chat.bindOtherChatLayout(model, "文章底部") { chatVisibilityListener?.invoke(it) }
        line_bottom.updateChatButtonMargin(model)
    }

    /**
     * The share icon is enabled only for a non-empty share link; the HTML is loaded with no base
     * URL and the formatter is told whether the type equals ContentType.articleType.
     */
    open fun bindArticle() {
        iv_share.isEnabled = article.share.isNotNullOrEmpty()

        tv_title.text = article.title
        tv_date.text = article.date.formatTimestampString()
        webView.loadDataWithBaseURL(
            null,
            formatHtmlContent(
                article.content,
                isArticle = article.type == ContentType.articleType
            ), "text/html", "UTF-8", null
        )
    }

    protected open fun updateChatVisibility() {
        // Skipped before the app bar is laid out and outside a touch gesture.
        if (app_bar.height != 0 && isTouching) {
            // Total content travel since touch-down, collapse plus scroll: touch at offset -20 and
            // scrollY 100, now -50 and 150, gives 50+150-20-100 = 80, an upward move; with dp40Px
            // = 120 the button hides only past 240.
            val scrollChangeOffset =
                -appBarOffset + scroll_view.scrollY - touchAppBarOffset - touchScrollY

            if (scrollChangeOffset < 0) {
                // scroll down
                if (-scrollChangeOffset > dp40Px) {
                    chat_float_btn.cancelAnimations()
                }
            } else {
                // scroll up
                if (scrollChangeOffset > dp40Px * 2) {
                    chat_float_btn.hide()
                }
            }
        }
    }

    protected open fun updateToolbarLayout() {
        // The divider hides only when the app bar is fully expanded and the scroll view is at the
        // top.
        toolbar_divider.visibility = if (appBarOffset == 0 && scroll_view.scrollY == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // 工具栏 悬浮动画处理
        val positions = IntArray(2)
        ll_tool.getLocationOnScreen(positions)
        // Screen top minus translationY is the row's untranslated position; minus the status bar
        // and plus its height gives its bottom in content coordinates. If that lies below
        // main_content, the row is pulled up to the visible bottom: scrollY 0, height 1000, bottom
        // 1500, 200 px of app bar showing gives 0+1000-1500-200 = -700.
        if (positions[1] - ll_tool.translationY - statusBarHeight + ll_tool.height > main_content.height) {
            ll_tool.translationY =
                (scroll_view.scrollY + main_content.height - ll_tool.bottom - (app_bar.height + appBarOffset)).toFloat()
        } else {
            ll_tool.translationY = 0F
        }
        // The shadow sits 4dp down under a row in place and 56dp up when the row floats.
        if (ll_tool.translationY == 0F) {
            view_tool_shadow.translationY = dpToPx(this, 4).toFloat()
        } else {
            view_tool_shadow.translationY = -toolShadowTranslationY
        }
        // 悬浮按钮位置
        val chatFloatBtnOffset =
            when {
                // A floating row lifts the button by the row height plus the visible app bar;
                // otherwise a gap below the row smaller than the row height lifts it less, e.g.
                // height 100, app bar 200, gap 40 gives -260.
                ll_tool.translationY != 0F -> -ll_tool.height - (app_bar.height + appBarOffset)
                else -> {
                    (main_content.height - (positions[1] - statusBarHeight + ll_tool.height)).let { toolBottomDistance ->
                        when {
                            toolBottomDistance < ll_tool.height -> -ll_tool.height - (app_bar.height + appBarOffset) + toolBottomDistance
                            else -> -app_bar.height - appBarOffset
                        }
                    }
                }
            }
        chat_float_btn.translationY = chatFloatBtnOffset.toFloat()
    }

    override fun onPageLoaded() {
        load_layout.showContent()
    }

    /**
     * A null event changes no state; every event still goes to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            isTouching = true
            touchAppBarOffset = -appBarOffset
            touchScrollY = scroll_view.scrollY
        } else if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            isTouching = false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recommend_webview
    }

    override fun initViews() {
        super.initViews()
        // 设置toolbar
        tool_bar.setNavigationOnClickListener { onBackPressed() }
        statusBarHeight = BarUtils.getStatusBarHeight()

        // Looked up as nullable because the layout may lack this view.
        findViewById<TextView?>(R.id.tv_recommend)?.setText(R.string.tv_recommend_to_friends)
        rv_recommend.isNestedScrollingEnabled = false

        // A missing extra falls back to a default Article; status starts at 1 until the saved
        // record arrives.
        article = intent.getParcelableExtra("article") ?: Article()
        article.status = 1
        // 检查收藏状态
        collectionViewModel.currentArticle?.removeObservers(this)
        collectionViewModel.loadArticle(article.id)
        collectionViewModel.currentArticle?.observe(this, Observer { saved ->
            iv_collection.isSelected = saved != null && saved.status != 3
            if (saved != null) {
                article.status = saved.status
            } else {
                article.status = 1
            }
        })

        load_layout.showLoadingState()
        // Retry re-subscribes chat and repeats the fetch.
        load_layout.setRetryClickListener {
            load_layout.showLoadingState()
            observeChat()
            initLayout()
        }
        webView.setOnLongClickListener { false }
        iv_collection.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        wv_content.setPlayFinish {
            playFinished = true
            onContentReady()
        }
        if (article.content.isNotNullOrEmpty() && article.share.isNotNullOrEmpty()) {
            loadMode = 1
            bindArticle()
        }
        // Half the difference between the two App values, converted from px to dp, becomes
        // ll_content's adaptive padding.
        val activityOffset = abs(App.instance.activityInset - App.instance.activityOffset)
        setScreenAdapt(ScreenAdapt().adaptPaddings(ll_content, 0, pxToDp(activityOffset / 2)))
        iv_share.isEnabled = article.share.isNotNullOrEmpty()

        observeChat()

        // App-bar and scroll changes update both the tool row and chat visibility; layout changes
        // update only the tool row.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            appBarOffset = verticalOffset
            updateToolbarLayout()
            updateChatVisibility()
        })
        scroll_view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateToolbarLayout()
        }
        scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            updateToolbarLayout()
            updateChatVisibility()
        })
    }

    protected abstract fun onContentReady()

    /**
     * Recommendations are shown once the article has been drawn in full.
     */
    protected fun isRecommendEnabled(): Boolean = playFinished

    private var orientationChangedListener: ((Boolean) -> Unit)? = null

    /**
     * The listener gets true when the screen turns to portrait and false when it turns to
     * landscape.
     */
    protected fun setOnOrientationChangedListener(listener: (Boolean) -> Unit) {
        orientationChangedListener = listener
    }

    /**
     * Orientations other than portrait, landscape included, report false.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientationChangedListener?.invoke(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_collection -> {
                // Logged-in users toggle a selected favourite or save and log a new one; others
                // get a debounced login dialog that saves and logs after a successful login.
                if (UserContext.getInstance().isLoggedIn) {
                    if (iv_collection.isSelected) {
                        collectionViewModel.toggleCollect(article)
                    } else {
                        collectionViewModel.saveArticle(article)
                        GAEventSendUtil.logArticleReadFavorite(article.title)
                    }
                } else {
                    if (!v.isViewClickAllowed()) return
                    val dialog = LoginFragment.newInstance()
                    chatVisibilityListener?.invoke(true)
                    dialog.loginCallback = {
                        collectionViewModel.saveArticle(article)
                        GAEventSendUtil.logArticleReadFavorite(article.title)
                    }
                    // Either way the dialog closes, chat visibility is reported false again.
                    dialog.setDismissListener(object : DialogInterface {
                        override fun cancel() {
                            chatVisibilityListener?.invoke(false)
                        }

                        override fun dismiss() {
                            chatVisibilityListener?.invoke(false)
                        }
                    })
                    dialog.showDialog(supportFragmentManager)
                }
            }
            R.id.iv_share -> {
                // Only the first allowed click builds the dialog through createShareDialog; later
                // clicks show it again unless it is showing. The share event is logged on every
                // allowed click.
                if (isClickAllowed() && article.share.isNotNullOrEmpty()) {
                    if (shareDialog == null) {
                        shareDialog = createShareDialog(
                            this,
                            "${getString(R.string.click_share_tips, article.title)}\n${article.share}"
                        )
                    } else if (!shareDialog!!.isShowing) {
                        shareDialog!!.show()
                    }
                    GAEventSendUtil.logArticleReadShare(article.title)
                }
            }
        }
    }

    override fun onDestroy() {
        // Collections are uploaded through the main activity only when it exists and is a
        // LifecycleOwner, before super.onDestroy runs.
        val mainActivity = App.instance.mainActivity
        if (mainActivity != null && mainActivity is LifecycleOwner) {
            SyncUpLoadCollectionDataSource.upload(mainActivity)
        }
        super.onDestroy()
    }

    override fun initLayout() {
        AppClient.apiService.getArticleDetail(article.id, loadMode)
            .autoDisposeWithDialog(this)
            .subscribeApi({
                // A 410 with no local content hides the loading layout and shows a non-cancelable
                // dialog whose OK finishes the screen; with cached content the flow goes on.
                if (it.status == 410 && (article.content == null || article.content!!.isEmpty())) {
                    load_layout.hide()
                    ThemeAlertDialogBuild(this).content(getString(R.string.article_already_deleted))
                        .cancelable(false).positiveText(R.string.ok).onPositive { _, _ ->
                            finish()
                        }.show()
                    return@subscribeApi
                }
                // The share link is refreshed from the response even when cached content was
                // already bound.
                it.article?.let { articleDetail ->
                    article.share = articleDetail.share
                    iv_share.isEnabled = articleDetail.share.isNotNullOrEmpty()
                }
                if (loadMode == 0) {
                    article.content = it.article.content
                    article.share = it.article.share
                    article.date = it.article.date
                    article.title = it.article.title
                    article.type = it.article.type
                    bindArticle()
                }
                // onContentReady runs after every successful fetch, so subclasses see
                // recommendList set.
                recommendList = it.recommend
                onContentReady()
            }, {
                // Errors change the layout only when no content is shown, choosing the error or
                // no-network state by connectivity.
                if (article.content == null || article.content!!.isEmpty()) {
                    if (isNetworkConnected(this)) {
                        load_layout.showErrorState()
                    } else {
                        load_layout.showNoWifiState()
                    }
                }
            })
    }
}
