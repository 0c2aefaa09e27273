/*
 * Shows one video article in a player screen, with its title, view count, date, expandable
 * description and a list of recommended videos. setupViews empties the recommendation lists and
 * shows loading states. It then takes the article from YoutubeCacheManager, or fetches YouTube
 * video details first, and in both cases requests the article detail, whose recommend list drives
 * handleDetailResponse. recommendVisible is shared state: setupViews sets it true,
 * handleDetailResponse sets it from the recommend count, and setFullScreen and
 * scheduleRecommendLayout read it to choose the layout. Clicking a recommendation swaps in that
 * article, collapses the description and runs setupViews again.
 */
package org.zalrivan.morningdew.find

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_video_player.*
import org.zalrivan.morningdew.util.IntentHelper
import ui.util.isNetworkConnected
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.ArticleDetailModel
import org.zalrivan.morningdew.api.model.YoutubeVideoModel
import org.zalrivan.morningdew.api.youtube.YoutubeCacheManager
import org.zalrivan.morningdew.api.youtube.YoutubeClient
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseModel
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.disableItemAnimations
import org.zalrivan.morningdew.ext.formatArticleViews
import org.zalrivan.morningdew.ext.getFirstArticle
import org.zalrivan.morningdew.ext.getVideoListForArticles
import org.zalrivan.morningdew.ext.isNullOrEmpty
import org.zalrivan.morningdew.ext.setHorizontalPadding
import org.zalrivan.morningdew.ext.showContextToast
import org.zalrivan.morningdew.find.adapter.PadRecommendVideoAdapter
import org.zalrivan.morningdew.find.adapter.RecommendVideoAdapter
import org.zalrivan.morningdew.livechat.bindOtherChatLayout
import org.zalrivan.morningdew.livechat.updateChatButtonMargin
import org.zalrivan.morningdew.more.datasource.SyncUpLoadCollectionDataSource
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.util.ScreenSizeUtil
import org.lorsavan.livechat.ChatStore
import retrofit2.Response

open class YoutubeActivity : BaseVideoPlayerActivity() {
    /**
     * True while the description is shown expanded; animateToggleIcon flips it after each
     * animation and the recommendation click resets it to false.
     */
    private var expanded = false
    private val toggleFlipRotation = 180f
    /**
     * The icon's resting rotation when collapsed; the static rotation plus the animated angle
     * gives the visible angle.
     */
    private var toggleBaseRotation = 0f
    /**
     * Assigned in initViews before any adapter receives it; reading it before initViews throws
     * because it is lateinit.
     */
    private lateinit var recommendClickListener: (Article) -> Unit
    /**
     * False only after a detail response with no recommendations; setFullScreen and
     * scheduleRecommendLayout read it to pick the player size and to skip recommendation layout.
     */
    protected var recommendVisible = true

    private fun bindHeader() {
        // Joins the formatted view count and the date with a middle dot, e.g. the formatted count,
        // then "·", then the article date.
        tv_date.text = String.format("%s·%s", formatArticleViews(article.viewCount), article.date)
        tv_video_desc.text = article.content
    }

    /**
     * Copies fields into the existing article instead of replacing it, so its id and videoId, used
     * by setupViews, stay the same; only the title is shown now, and the rest waits for
     * bindHeader.
     */
    private fun applyArticle(newArticle: Article) {
        article.content = newArticle.content
        article.viewCount = newArticle.viewCount
        article.date = newArticle.date
        article.title = newArticle.title
        article.thumbnail = newArticle.thumbnail
        tv_title.text = article.title
    }

    /**
     * Error handler for both requests: with a connection the failure shows as an error state,
     * without one as the no-wifi state. The landscape panel is nullable because not every layout
     * has it.
     */
    private fun updateLoadingState() {
        if (isNetworkConnected(this)) {
            loading_layout.showErrorState()
            loading_layout_land?.showErrorState()
        } else {
            loading_layout.showNoWifiState()
            loading_layout_land?.showNoWifiState()
        }
    }

    private fun animateToggleIcon() {
        // Static rotation and animation add up. Collapsing sets rotation 0 and animates 180→0, so
        // it starts at 180 and ends at 0. Expanding sets rotation 180 and animates -180→0, so it
        // starts at 0 and ends at 180.
        val animation: RotateAnimation = if (expanded) {
            iv_toggle.rotation = toggleBaseRotation
            RotateAnimation(
                toggleFlipRotation, toggleBaseRotation,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        } else {
            iv_toggle.rotation = toggleFlipRotation
            RotateAnimation(
                -1 * toggleFlipRotation, toggleBaseRotation,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
        }
        animation.duration = 200
        iv_toggle.startAnimation(animation)
        expanded = !expanded
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_player
    }

    /**
     * Resizes the player container, the player view and the optional web container by device type,
     * orientation and recommendVisible. The !! means playerLayout and youTubePlayerView must exist
     * when this is called.
     */
    override fun setFullScreen(isFullScreen: Boolean) {
        val containerLayout = playerLayout!!.layoutParams
        val playLayout = youTubePlayerView!!.layoutParams
        val webContainer = playerContainer?.layoutParams

        if (ScreenSizeUtil.isTablet()) {
            if (isFullScreen) {
                // Full screen on a tablet uses the portrait arrangement, which hides the landscape
                // side panel.
                scheduleRecommendLayout(false)
                containerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                containerLayout.height = ViewGroup.LayoutParams.MATCH_PARENT

                webContainer?.width = ViewGroup.LayoutParams.MATCH_PARENT
                webContainer?.height = ViewGroup.LayoutParams.MATCH_PARENT

                playLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                playLayout.height = ViewGroup.LayoutParams.MATCH_PARENT
                loading_layout_land.hide()
            } else {
                containerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                containerLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT

                webContainer?.width = ViewGroup.LayoutParams.MATCH_PARENT
                webContainer?.height = ViewGroup.LayoutParams.WRAP_CONTENT

                // Tablet landscape, not full screen: the layout depends on whether the side
                // recommendation panel is shown.
                if (ScreenUtils.isLandscape()) {
                    scheduleRecommendLayout(true)
                    if (recommendVisible) {
                        loading_layout_land.visible()
                        val screenWidth = ScreenUtils.getScreenWidth()
                        playLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                        // Leaves room for the side panel; a 1920-wide screen gives 1920 * 63 / 160
                        // = 756 px of height, with integer division truncating.
                        playLayout.height = screenWidth * 63 / 160
                        nsv_bottom?.setHorizontalPadding(0)
                        webUiController?.setPadding(SizeUtils.dp2px(12f), 0, 0, 0)
                    } else {
                        // Without recommendations the player is as wide as the smaller screen
                        // dimension and is centred by padding.
                        val width1 = ScreenUtils.getScreenWidth()
                        val width2 = ScreenUtils.getScreenHeight()
                        loading_layout_land.hide()
                        playLayout.width = Math.min(width1, width2)
                        playLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        // Centres the player in the larger of the two widths. Widths 1200 and 1920
                        // give a player 1200 wide with 360 on each side; nsv_bottom gets 360 less
                        // SizeUtils.dp2px(12f).
                        val padding = (Math.max(width1, width2) - playLayout.width) / 2
                        nsv_bottom.setHorizontalPadding(padding - SizeUtils.dp2px(12f))
                        webUiController?.setHorizontalPadding(padding)
                    }
                } else {
                    // Tablet portrait: full width at 16:9, e.g. a width of 1200 gives 1200 * 9 /
                    // 16 = 675.
                    scheduleRecommendLayout(false)
                    loading_layout_land.hide()
                    val width = ScreenUtils.getScreenWidth()
                    playLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                    playLayout.height = width * 9 / 16
                    nsv_bottom?.setHorizontalPadding(0)
                    webUiController?.setPadding(SizeUtils.dp2px(12f), 0, SizeUtils.dp2px(16f), 0)
                }
            }
        } else {
            // Phones only switch between filling the screen and wrapping content; recommendation
            // layout is untouched.
            if (isFullScreen) {
                containerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                containerLayout.height = ViewGroup.LayoutParams.MATCH_PARENT

                webContainer?.width = ViewGroup.LayoutParams.MATCH_PARENT
                webContainer?.height = ViewGroup.LayoutParams.MATCH_PARENT

                playLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                playLayout.height = ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                containerLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                containerLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT

                webContainer?.width = ViewGroup.LayoutParams.MATCH_PARENT
                webContainer?.height = ViewGroup.LayoutParams.WRAP_CONTENT

                playLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
                playLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        // Hides the portrait list and shows it again on the next post, so it appears only after
        // the new layout params are applied.
        if (recommendVisible && App.get().isTablet() && ScreenUtils.isPortrait()) {
            rv_recommend.hide()
            rv_recommend.post { showRecommendList(this) }
        }
    }

    /**
     * Does nothing when there are no recommendations, so views hidden by handleDetailResponse stay
     * hidden. Otherwise the layout runs later, on the current thread's looper, after the current
     * message.
     */
    private fun scheduleRecommendLayout(isLandscape: Boolean) {
        if (!recommendVisible) {
            return
        }
        val activity = this
        Handler().post {
            applyRecommendLayout(isLandscape, activity)
        }
    }

    override fun updateLayout() {
        // no-op
    }

    /**
     * Binds the locale, wires the recommendation adapters to one shared click listener and sets up
     * retry and back handlers.
     */
    override fun initViews() {
        LanguageUtil.bindLocale(this)
        tv_recommend?.setText(R.string.recommend_videos)
        rv_recommend.isNestedScrollingEnabled = false

        // Clears shareDialog, takes the clicked article, returns an expanded description to its
        // collapsed look (title 2 lines, icon at base rotation), then reloads through loadArticle,
        // cueThumbnail and setupViews.
        recommendClickListener = {
            shareDialog = null
            article = it
            if (tv_video_desc.isExpanded()) {
                tv_title.maxLines = 2
                expanded = false
                tv_video_desc.collapse()
                iv_toggle.rotation = toggleBaseRotation
            }
            loadArticle()
            cueThumbnail()
            setupViews()
        }

        // On tablets the portrait grid of 3 columns and the landscape vertical list each get their
        // own PadRecommendVideoAdapter. Either view may be missing from the current layout, hence
        // the null checks.
        if (App.get().isTablet()) {
            if (rv_recommend != null) {
                rv_recommend.disableItemAnimations()
                rv_recommend?.layoutManager = GridLayoutManager(this, 3)
                val padAdapter = PadRecommendVideoAdapter()
                padAdapter.setOnItemClickListener(recommendClickListener)
                rv_recommend?.adapter = padAdapter
            }

            if (rv_recommend_land != null) {
                rv_recommend_land.disableItemAnimations()
                rv_recommend_land?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                val padAdapter = PadRecommendVideoAdapter()
                padAdapter.setOnItemClickListener(recommendClickListener)
                rv_recommend_land?.adapter = padAdapter
            }
            // The side panel belongs to landscape, so it is hidden when starting in portrait.
            if (ScreenUtils.isPortrait()) {
                loading_layout_land?.hide()
            }
        } else {
            // Phones use a single vertical list; setupViews and handleDetailResponse cast its
            // adapter back to RecommendVideoAdapter.
            rv_recommend.disableItemAnimations()
            rv_recommend.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val adapter = RecommendVideoAdapter()
            adapter.setItemClickListener(recommendClickListener)
            rv_recommend.adapter = adapter
        }

        val youtubeActivity = this
        tv_title.setOnClickListener { onTitleClick(youtubeActivity, it) }
        // Retry only reloads with a connection; offline taps do nothing.
        loading_layout.setRetryClickListener {
            if (isNetworkConnected(this)) {
                setupViews()
            }
        }
        loading_layout_land?.setRetryClickListener {
            if (isNetworkConnected(this)) {
                setupViews()
            }
        }
        // The full-screen overlay's retry closes the screen instead of reloading.
        root_loading.setRetryClickListener { finish() }
        val backButton = root_loading.findViewById<View>(R.id.btn_back)
        backButton?.setOnClickListener { onBackClick(youtubeActivity, it) }

        if (ScreenSizeUtil.isTablet()) {
            loading_layout.clearNoWifiDrawables()
            loading_layout.clearErrorDrawables()
            loading_layout_land?.clearNoWifiDrawables()
            loading_layout_land?.clearErrorDrawables()
        }
    }

    /**
     * Can run many times for one screen, after each retry and each recommendation click, so it
     * starts by resetting the lists and loading states.
     */
    override fun setupViews() {
        LanguageUtil.bindLocale(this)
        // Assumes recommendations until handleDetailResponse counts them.
        recommendVisible = true
        if (App.get().isTablet()) {
            if (App.get().isLandscape()) {
                loading_layout_land?.visible()
            }
            loading_layout_land?.showLoadingState()
            // Empties the lists so the previous article's recommendations are not shown while the
            // new ones load.
            if (rv_recommend?.adapter != null) {
                val padAdapter = rv_recommend?.adapter as PadRecommendVideoAdapter
                padAdapter.submitList(emptyList())
            }
            if (rv_recommend_land?.adapter != null) {
                val padAdapter = rv_recommend_land?.adapter as PadRecommendVideoAdapter
                padAdapter.submitList(emptyList())
            }
        } else {
            val adapter = rv_recommend.adapter as RecommendVideoAdapter
            adapter.submitList(emptyList())
        }
        loading_layout.showLoadingState()

        // Subscribes to chat updates, scoped to this activity's lifecycle.
        subscribeChatMessages()
        // Article detail request, built now and subscribed in one of the two branches below.
        val observable = AppClient.apiService.getArticleDetail(article.id, 0)

        // Cached YouTube data is looked up by videoId.
        val youtubeArticle = YoutubeCacheManager.getArticle(article.videoId, true)
        if (youtubeArticle == null) {
            // concat runs the YouTube request first, so applyArticle fills in the article before
            // the detail response calls bindHeader. The emitted items differ in type and are told
            // apart with is checks.
            val concat = Observable.concat(
                YoutubeClient.getYoutubeService().getVideoDetailsWithDescription(article.videoId),
                observable
            )

            // An error from either source goes to updateLoadingState; concat stops at the first
            // error, so a failed YouTube request also skips the detail request.
            concat.autoDisposeWithDialog(this).subscribe(
                {
                    if (it is YoutubeVideoModel) {
                        applyArticle(it.getFirstArticle())
                        YoutubeCacheManager.saveArticle(article, true)
                    }
                    if (it is Response<*>) {
                        handleDetailResponse(it)
                    }
                },
                { updateLoadingState() }
            )
        } else {
            // With a cached article only the detail request is needed.
            applyArticle(youtubeArticle)

            observable.autoDisposeWithDialog(this).subscribe(
                { handleDetailResponse(it) },
                { updateLoadingState() }
            )
        }
    }

    /**
     * Shows the error on the root overlay and darkens the window behind it.
     */
    override fun onPlayerError() {
        super.onPlayerError()
        root_loading.showErrorState()
        window?.setBackgroundDrawableResource(R.color.bg_translucent_black)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds the visible items so they match the new configuration.
        val recommendAdapter = rv_recommend.adapter
        recommendAdapter?.notifyDataSetChanged()
        if (ScreenSizeUtil.isTablet()) {
            // Posted so the scroll reset runs after the new layout.
            nsv_bottom?.post { scrollBottomToTop(this) }
        }
    }

    override fun onDestroy() {
        val app = App.get()
        // The upload is tied to the main activity's lifecycle, not to this activity, which is
        // ending; it runs before super.onDestroy.
        if (app.mainActivity != null && app.mainActivity is LifecycleOwner) {
            SyncUpLoadCollectionDataSource
                .upload(
                    app.mainActivity as LifecycleOwner
                )
        }
        super.onDestroy()
    }

    /**
     * Open so subclasses can replace it. Each emitted chat model rebinds the chat layout and
     * adjusts the bottom button margin.
     */
    protected open fun subscribeChatMessages() {
        ChatStore.getInstance()
            .observe(
                this,
                { chatModel ->
                    ll_chat.bindOtherChatLayout(chatModel, "视频底部")
                    line_bottom.updateChatButtonMargin(chatModel)
                }
            )
    }

    private fun handleDetailResponse(response: Response<*>) {
        // Unchecked cast; the body is assumed to be a BaseModel wrapping ArticleDetailModel.
        val baseModel = response.body() as BaseModel<ArticleDetailModel>
        val articleDetailModel = baseModel.result
        val recommendList = articleDetailModel?.recommend
        // A null result or a null list both count as zero recommendations.
        val recommendCount = if (recommendList != null) recommendList.size else 0
        recommendVisible = recommendCount != 0

        // No recommendations: show the header, hide every recommendation view with gone, and call
        // setFullScreen again so the player takes its no-recommendation size, e.g. centred in
        // landscape. scheduleRecommendLayout then does nothing because recommendVisible is false.
        if (!recommendVisible) {
            loading_layout.showContent()
            bindHeader()
            loading_layout_land?.hide(gone = true)
            tv_recommend.hide(gone = true)
            rv_recommend.hide(gone = true)
            tv_video_desc.ellipsize(article.content)
            setFullScreen(ScreenUtils.isLandscape())
            return
        }

        if (articleDetailModel == null) {
            return
        }

        val articles = articleDetailModel.recommend
        if (articles == null) {
            return
        }

        // The callback gets the video list built from the recommended articles and fills in the
        // screen in one step.
        getVideoListForArticles(articles, this) {
            loading_layout.showContent()
            loading_layout_land?.showContent()
            bindHeader()
            tv_video_desc.ellipsize(article.content)

            // Sends the list to every adapter present, schedules the layout for the current
            // orientation and scrolls the bottom area back to the top.
            if (!it.isEmpty()) {
                if (App.get().isTablet()) {
                    if (rv_recommend_land != null && rv_recommend_land?.adapter != null) {
                        (rv_recommend_land?.adapter as PadRecommendVideoAdapter).submitList(it)
                    }
                    if (rv_recommend != null && rv_recommend?.adapter != null) {
                        (rv_recommend?.adapter as PadRecommendVideoAdapter).submitList(it)
                    }
                } else {
                    val adapter = rv_recommend.adapter as RecommendVideoAdapter
                    adapter.submitList(it)
                }
                if (rv_recommend != null) {
                    scheduleRecommendLayout(App.get().isLandscape())
                }
                nsv_bottom.post { scrollBottomToTop(this) }
            } else {
                // An empty video list shows an error in the side panel and removes the portrait
                // list.
                loading_layout_land?.showErrorState()
                tv_recommend.hide(gone = true)
                rv_recommend.hide(gone = true)
            }
        }
    }

    companion object {
        /**
         * Offline calls only show a toast. The article goes in the intent under the key "article".
         * context is cast to Activity for the enter animation, so callers pass an Activity.
         */
        fun start(context: Context, article: Article) {
            if (!isNetworkConnected(context)) {
                showContextToast(context, R.string.msg_network_error)
                return
            }

            IntentHelper.startActivity(context, YoutubeActivity::class.java, arrayOf("article" to article))
            (context as Activity).overridePendingTransition(R.anim.activity_bottom_enter, 0)
        }

        /**
         * Companion helpers take the activity as a parameter and reach its views through it.
         */
        private fun scrollBottomToTop(activity: YoutubeActivity) {
            val scrollView = activity.nsv_bottom
            scrollView?.scrollY = 0
        }

        private fun showRecommendList(activity: YoutubeActivity) {
            val recommendList = activity.rv_recommend
            recommendList.visible()
        }

        private fun onTitleClick(activity: YoutubeActivity, view: View) {
            // Title taps toggle the description only when the toggle icon is shown.
            if (activity.iv_toggle.visibility != View.VISIBLE) {
                return
            }
            activity.tv_video_desc.toggle()
            // The expanded state still reflects the state before the toggle animation finishes
            if (activity.tv_video_desc.isExpanded()) {
                activity.tv_title.maxLines = 2
                with(activity) { tv_video_desc.ellipsize(article.content) }
            } else {
                activity.tv_video_desc.text = activity.article.content
                activity.tv_title.maxLines = 4
            }
            activity.animateToggleIcon()
        }

        private fun onBackClick(activity: YoutubeActivity, view: View) {
            activity.closeActivity()
        }

        /**
         * Tablet landscape: the portrait list is hidden and the side panel shown; its content
         * state is shown only if its adapter has items and the panel is not all hidden. Tablet
         * portrait: the portrait list appears only if its adapter holds data, and the side panel
         * becomes gone. Phones always show the list.
         */
        private fun applyRecommendLayout(isLandscape: Boolean, activity: YoutubeActivity) {
            val isTablet = App.get().isTablet()
            if (isTablet) {
                if (isLandscape) {
                    activity.tv_recommend.hide(gone = true)
                    activity.rv_recommend.hide()
                    activity.loading_layout_land?.visible()
                    val padAdapter = activity.rv_recommend_land?.adapter
                    if (padAdapter != null) {
                        val adapterCast = activity.rv_recommend_land.adapter as PadRecommendVideoAdapter
                        if (adapterCast.itemCount > 0) {
                            if (!activity.loading_layout_land.isAllHidden()) {
                                activity.loading_layout_land?.showContent()
                            }
                        }
                    }
                } else {
                    val adapter = activity.rv_recommend.adapter as PadRecommendVideoAdapter
                    if (!adapter.dataList.isNullOrEmpty()) {
                        activity.tv_recommend.visible()
                        activity.rv_recommend.visible()
                    }
                    activity.loading_layout_land?.hide(gone = true)
                }
            } else {
                activity.tv_recommend.visible()
                activity.rv_recommend.visible()
            }
        }
    }

    /**
     * Waits for the next layout pass, because lineCount is not known until the text has been laid
     * out.
     */
    private fun TextView.ellipsize(text: String?) {
        viewTreeObserver.addOnGlobalLayoutListener(EllipsizeLayoutListener(this, this@YoutubeActivity, text))
    }

    internal class EllipsizeLayoutListener(
        private val view: TextView,
        private val activity: YoutubeActivity,
        private val text: String?
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removes itself first, so each ellipsize call truncates once.
            view.viewTreeObserver.removeGlobalOnLayoutListener(this)

            val descHeight = activity.resources.getInteger(R.integer.youtube_description_max_lines)
            // Cuts the original text, not the displayed one. With a maximum of 3 lines and the
            // third line ending at offset 150, the first 147 characters are kept and "..." is
            // added.
            if (view.lineCount > descHeight) {
                val end = view.layout.getLineEnd(descHeight - 1)
                view.text = "${text?.subSequence(0, end - 3)}..."
            }
        }
    }
}
