/*
 * Hosts a YouTube video for one article, with share and collect buttons, full-screen switching
 * driven by the player and by the orientation sensor, and a swipe-to-close gesture on the video.
 * onCreate reads the article from the intent, starts observing its collection state, builds the
 * orientation callback, then inflates the player container and adds it to layout_player. Two
 * full-screen listeners run on the same player view: one toggles the back-button fade and the
 * sliding close, the other swaps constraint sets, immersive mode, colors and orientation.
 * Subclasses supply setupViews, updateLayout and setFullScreen, which run after the player is in
 * place and again on full-screen or configuration changes.
 */
package org.zalrivan.morningdew.find

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProviders

import at.blogc.android.views.ExpandableTextView

import com.blankj.utilcode.util.setLeftPadding
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.SensorUtil
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.FadeHelper
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.ThumbnailView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebUiControllerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.ext.GlideImageLoader
import org.zalrivan.morningdew.ext.createShareDialog
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.isViewClickAllowed
import org.zalrivan.morningdew.livechat.ChatFragment
import org.zalrivan.morningdew.more.datasource.MyCollectionViewModel
import org.zalrivan.morningdew.more.datasource.SyncUpLoadCollectionDataSource
import org.zalrivan.morningdew.user.LoginFragment
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.ActivityOrientationUtil
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.DrawableTintUtil
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.util.ScreenSizeUtil
import org.zalrivan.morningdew.util.ImmersiveModeHelper
import org.zalrivan.morningdew.view.LoadingLayout
import org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullScreenListener as YouTubeFullScreenListener
import ui.util.setOnClick

/**
 * 视频播放器基类，处理YouTube视频播放的核心功能
 */
abstract class BaseVideoPlayerActivity : BaseActivity() {
  // UI组件
  var playerLayout: FrameLayout? = null
    private set
  /**
   * Found inside playerContainer by initPlayer, so it is null until onCreate has called
   * initPlayer; most uses assert non-null with !!.
   */
  protected var youTubePlayerView: YouTubePlayerView? = null
    private set
  /**
   * Filled only by the onReady callback, so calls made through it before the player is ready do
   * nothing because of the safe-call operator.
   */
  protected var youTubePlayer: YouTubePlayer? = null
  /**
   * Both sets are cloned from layout resources in initPlayer and applied to playerContainer when
   * full screen is exited or entered.
   */
  private var portraitConstraints: ConstraintSet? = null
  private var landscapeConstraints: ConstraintSet? = null
  protected var webUiController: WebUiControllerView? = null
    private set
  var playerContainer: ConstraintLayout? = null
    private set
  /**
   * While this stays false, each onReady cues the article's video and shows its thumbnail.
   */
  var playerReady = false
    private set

  // 辅助工具
  lateinit var sensorUtil: SensorUtil
  /**
   * Assigned in onCreate from the "article" extra, or an empty Article when the extra is absent;
   * reading it before then throws.
   */
  lateinit var mArticle: Article

  /**
   * The same article under the name the video screens use.
   */
  var article: Article
    get() = mArticle
    set(value) {
      // Writes go straight to mArticle, so both names always refer to the same object.
      mArticle = value
    }
  /**
   * Created on the first share tap and reused afterwards; the sensor callbacks dismiss it before
   * changing orientation.
   */
  protected var shareDialog: ShareSheetDialog? = null
  /**
   * Enabled or disabled by FullScreenListener, driven by dispatchTouchEvent, and used by
   * onBackPressed and closeActivity for the animated close.
   */
  private lateinit var slidingCloseHelper: SlidingCloseHelper

  // 触摸状态
  private var isDragging = false
  /**
   * Raw screen Y of the last ACTION_DOWN, compared with later moves to decide whether a drag has
   * started.
   */
  private var touchStartY = 0f
  /**
   * True only when the gesture began inside the player's visible rectangle; later move and up
   * events are passed on only while it holds.
   */
  private var isTouchingVideo = false

  // 懒加载组件
  private val fullScreenHelper by lazy { ImmersiveModeHelper(this) }

  /**
   * Scoped to this activity, so loadArticle and the collection button share one model and one
   * observed article.
   */
  private val mCollectionViewModel by lazy {
    ViewModelProviders.of(this)[MyCollectionViewModel::class.java]
  }

  /**
   * Read lazily because a Context is needed; it is the distance a finger must move before a touch
   * counts as a drag.
   */
  private val scaleTouchSlop by lazy {
    ViewConfiguration.get(this).scaledTouchSlop
  }

  // 可见区域矩形
  private val visibleRect = Rect()
  protected abstract fun setupViews()
  protected abstract fun updateLayout()
  protected abstract fun setFullScreen(isFullScreen: Boolean)

  /**
   * The order matters: mArticle must be set before loadArticle and initPlayer read its id and
   * videoId, and setupViews runs last so subclasses find the player already built.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // 设置语言
    LanguageUtil.applyLanguage(this)
    e1.c_2.d(this)

    // 设置状态栏
    setupStatusBar()

    // 设置视图颜色
    findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(this, 2131100287))
    // These lookups dereference the result directly, so the layout must contain each of these ids;
    // only tv_recommend_land is optional and uses a safe call.
    findViewById<TextView>(R.id.tv_date).setTextColor(ContextCompat.getColor(this, 2131100286))
    findViewById<ExpandableTextView>(R.id.tv_video_desc).setTextColor(ContextCompat.getColor(this, 2131100284))
    findViewById<TextView>(R.id.tv_recommend).setTextColor(ContextCompat.getColor(this, 2131100287))

    findViewById<TextView>(R.id.tv_recommend_land)?.setTextColor(ContextCompat.getColor(this, 2131100287))


    // Tints the iv_toggle drawable in place rather than replacing it.
    val iconColor = ContextCompat.getColor(this, 2131100042)
    DrawableTintUtil.tintDrawable(findViewById<ImageView>(R.id.iv_toggle).drawable, iconColor)

    val lineColor = ContextCompat.getColor(this, 2131100273)
    findViewById<View>(R.id.line_top).setBackgroundColor(lineColor)
    findViewById<View>(R.id.line_bottom).setBackgroundColor(lineColor)

    slidingCloseHelper = SlidingCloseHelper(this)

    // 获取文章数据
    mArticle = intent.getParcelableExtra("article") ?: Article()

    // 加载文章收藏状态
    loadArticle()

    // 设置分享按钮点击事件
    setOnClick(findViewById<ImageView>(R.id.iv_share)) {
      // isClickAllowed filters repeated taps before the dialog is opened.
      if (isClickAllowed()) {
        showShareDialog()
      }
    }

    // 设置收藏按钮点击事件
    setOnClick(findViewById<ImageView>(R.id.iv_collection)) {
      // A logged-out user gets the login dialog and the video is paused; the article is saved and
      // the favorite logged only if the login callback runs.
      if (!UserContext.getInstance().isLoggedIn) {
        if (it.isViewClickAllowed()) {
          val loginFragment = LoginFragment.newInstance().apply {
            loginCallback = {
              // 引用同步数据源对象（触发其初始化）
              SyncUpLoadCollectionDataSource
              mCollectionViewModel.saveArticle(mArticle)
              GAEventSendUtil.logVideoFavorite(mArticle.title)
            }
          }
          loginFragment.showDialog(supportFragmentManager)
          youTubePlayer?.pause()
        }
      } else {
        // The icon's selected state, set by updateCollectionIcon, chooses the action: selected
        // toggles the collection off, unselected saves and logs a favorite event.
        if (findViewById<ImageView>(R.id.iv_collection).isSelected) {
          mCollectionViewModel.toggleCollect(mArticle)
        } else {
          mCollectionViewModel.saveArticle(mArticle)
          GAEventSendUtil.logVideoFavorite(mArticle.title)
        }
      }
    }

    // 初始化方向传感器
    initSensorUtil()

    // 初始化布局
    updateLayout()

    // 初始化播放器
    initPlayer()

    // Called after initPlayer, so subclasses can rely on youTubePlayerView and playerContainer
    // being set.
    setupViews()
  }


  /**
   * 初始化方向传感器
   */
  private fun initSensorUtil() {
    // Both callbacks ignore the sensor while the loading layout is showing or a fragment covers
    // the content, and act only on phones.
    sensorUtil = SensorUtil(this, object : SensorUtil.OrientationCallback {
      override fun onPortrait() {
        // 如果加载虚拟图显示中，则不响应
        // 如果有弹窗显示，则不响应
        if (findViewById<LoadingLayout>(R.id.root_loading).isLoading() || isOverlayShown()) return
        shareDialog?.dismiss()
        if (ScreenSizeUtil.isPhone()) {
          // When the player is not full screen, only the activity's own portrait handling runs;
          // when it is, the player exits full screen and its listeners then call exitFullScreen.
          when (youTubePlayerView!!.isFullScreen) {
            false -> exitFullScreen()
            true -> youTubePlayerView!!.exitFullScreen()
          }
        }

      }

      override fun onLandscape() {
        // 如果加载虚拟图显示中，则不响应
        // 如果有弹窗显示，则不响应
        if (findViewById<LoadingLayout>(R.id.root_loading).isLoading() || isOverlayShown()) return
        shareDialog?.dismiss()
        if (ScreenSizeUtil.isPhone()) {
          // Mirrors onPortrait: if the player is not yet full screen, entering it triggers the
          // listeners, which call enterFullScreen.
          when (youTubePlayerView!!.isFullScreen) {
            true -> enterFullScreen()
            false -> youTubePlayerView!!.enterFullScreen()
          }
        }
      }
    })
  }

  /**
   * 初始化YouTube播放器
   */
  private fun initPlayer() {
    // Builds the player: cloned constraint sets, the inflated container, lifecycle binding,
    // thumbnail and listeners, then adds the container to layout_player.
    playerLayout = findViewById(R.id.layout_player)

    // 全屏监听器
    val fullScreenListener = object : YouTubeFullScreenListener {
      @SuppressLint("SourceLockedOrientationActivity")
      override fun onYouTubePlayerExitFullscreen() {
        fullScreenHelper.exitFullscreen()

        // Restores the portrait tint, constraints and background that the enter-fullscreen branch
        // replaced with white, transparent and the landscape set.
        webUiController?.setTintColor(ContextCompat.getColor(this@BaseVideoPlayerActivity, 2131100298))
        // 设置竖屏布局
        portraitConstraints?.applyTo(playerContainer)
        webUiController?.setBackgroundColor(ContextCompat.getColor(this@BaseVideoPlayerActivity, 2131100297))

        if (AppSettings.isAndroid15OrNewer()) {
          BarUtils.setStatusBarColor(
            this@BaseVideoPlayerActivity,
            Color.BLACK
          )
        }

        // Phones change orientation. Tablets keep theirs and pass ScreenUtils.isLandscape() to setFullScreen.
        if (ScreenSizeUtil.isPhone()) {
          exitFullScreen()
        } else {
          // On tablets the activity keeps its orientation, so full-screen state follows the
          // current orientation instead of the exit event.
          setFullScreen(ScreenUtils.isLandscape())
        }
      }

      @SuppressLint("SourceLockedOrientationActivity")
      override fun onYouTubePlayerEnterFullscreen() {
        // 使用沉浸式帮助类进入全屏
        fullScreenHelper.enterFullscreen()

        webUiController?.setTintColor(Color.WHITE)
        webUiController?.setBackgroundColor(Color.TRANSPARENT)
        // 设置横屏布局
        landscapeConstraints?.applyTo(playerContainer)
        webUiController?.apply {
          // Example: with a left padding of 100 px and 130 dp being 390 px, the new padding is 290
          // px; padding of zero is left untouched.
          if (this.paddingLeft > 0) {
            this.setLeftPadding(SizeUtils.dp2px(130F) - this.paddingLeft)
          }
        }

        if (AppSettings.isAndroid15OrNewer()) {
          BarUtils.setStatusBarColor(
            this@BaseVideoPlayerActivity,
            0
          )
        }
        // Only phones change orientation here, through enterFullScreen; tablets pass their current
        // orientation to setFullScreen.
        if (ScreenSizeUtil.isPhone()) {
          enterFullScreen()
        } else {
          setFullScreen(ScreenUtils.isLandscape())
        }
      }
    }

    // Portrait is cloned from the same layout that is inflated below, so applying it restores the
    // inflated arrangement.
    portraitConstraints = ConstraintSet().apply {
      this.clone(
        this@BaseVideoPlayerActivity,
        2131558604
      )
    }

    landscapeConstraints = ConstraintSet().apply {
      this.clone(
        this@BaseVideoPlayerActivity,
        2131558603
      )
    }

    // Inflated with no parent and then added to playerLayout below with match-parent width and
    // wrap-content height.
    playerContainer = LayoutInflater.from(this).inflate(
      2131558604,
      null,
      false
    ) as ConstraintLayout
    // The close button runs the same close path as back, animated on Lollipop and later.
    val ivBack = playerContainer!!.findViewById<ImageView>(R.id.iv_close)

    ivBack.setOnClickListener { closeActivity() }

    youTubePlayerView = playerContainer!!.findViewById(R.id.you_tube_player_view)
    webUiController = playerContainer!!.findViewById(R.id.ui_controller)
    // The controller is bound to the player view before the view is initialized.
    webUiController?.bindPlayer(youTubePlayerView!!)

    // 添加生命周期观察者
    lifecycle.addObserver(youTubePlayerView!!)

    // 配置淡入淡出辅助类
    val fadeHelper = FadeHelper(ivBack, youTubePlayerView!!)

    // 设置全屏监听
    youTubePlayerView!!.addFullScreenListener(FullScreenListener(fadeHelper, this))
    // 加载缩略图
    GlideImageLoader.loadImageWithViewContext(
      youTubePlayerView!!.getThumbnailView(),
      "http://img.youtube.com/vi/${mArticle.videoId}/hqdefault.jpg"
    )


    // removeAllViews clears anything already in the slot, so only this container is shown.
    playerLayout!!.apply {
      removeAllViews()
      addView(playerContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    // 初始化YouTube播放器视图
    youTubePlayerView!!.initializeOnly(object : AbstractYouTubePlayerListener() {
      // Keeps the ready player for later cueing, pausing and sharing calls.
      override fun onReady(youTubePlayer: YouTubePlayer) {
        this@BaseVideoPlayerActivity.youTubePlayer = youTubePlayer
        if (!playerReady) {
          cueThumbnail()
        }
      }

      // Only these two errors reach onPlayerError; every other error is ignored here.
      override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
        // 当播放器抛出错误时
        if (error == PlayerError.VIDEO_NOT_FOUND ||
          error == PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
        ) {
          // 播放器无法播放该视频
          onPlayerError()
        }
      }

      override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
        when (state) {
          PlayerState.ENDED -> {
            onVideoEnded()
          }

          // Pauses playback as soon as it starts if the login or chat fragment is present under
          // its qualified class name.
          PlayerState.PLAYING -> if (supportFragmentManager.findFragmentByTag(LoginFragment::class.qualifiedName) != null || supportFragmentManager.findFragmentByTag(
              ChatFragment::class.qualifiedName
            ) != null
          ) {
            // 如果弹出了登录界面或者聊天界面，则停止播放视频
            youTubePlayer.pause()
          }

          else -> {}
        }
      }

    })

    // Registered after FullScreenListener, so each full-screen event reaches the fade and
    // sliding-close listener first.
    youTubePlayerView!!.addFullScreenListener(fullScreenListener)

    // 横屏时进入全屏
    if (ScreenUtils.isLandscape()) {
      // Starting in landscape puts the layout in full-screen mode right away, with true passed
      // from the same check.
      setFullScreen(ScreenUtils.isLandscape())
    }
  }

  /**
   * Gives the view a top padding equal to the status bar inset and sizes any status bar
   * placeholder tagged TAG_STATUS_BAR to match; the insets are returned unconsumed.
   */
  private fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    // 更新顶部padding，确保内容不被状态栏遮挡
    val statusBarHeight =
      insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
    view.setPadding(view.paddingLeft, statusBarHeight, view.paddingRight, view.paddingBottom)

    // 更新状态栏占位视图的高度
    val statusBarView = window.decorView.findViewWithTag<View>("TAG_STATUS_BAR")
    if (statusBarView != null) {
      val params = statusBarView.layoutParams
      params.height = statusBarHeight
    }

    return insets
  }

  /**
   * Gates the sliding-close gesture, the animated close and the window background change.
   */
  private fun isLollipopOrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
  }

  /**
   * 退出全屏模式
   */
  private fun exitFullScreen() {
    // Orientation is changed only when it is not already portrait; the thumbnail width is reset to
    // match parent either way, undoing the 16:9 width set in enterFullScreen.
    if (ScreenUtils.isLandscape() || requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setFullScreen(false)
      ActivityOrientationUtil.setOrientationSafely(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

    }
    val thumbnailView: View? = youTubePlayerView?.getThumbnailView()
    val layoutParams = thumbnailView?.layoutParams
    layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
  }

  /**
   * 进入全屏模式
   */
  private fun enterFullScreen() {
    // Runs only when the screen is still portrait or the requested orientation differs from the
    // sensor reading, so repeated landscape events do not reapply it.
    if (!ScreenUtils.isLandscape() || requestedOrientation != sensorUtil.rawOrientation) {
      setFullScreen(true)
      // A full screen started by hand picks a side from rawOrientation: 30 gives LANDSCAPE, 270
      // gives REVERSE_LANDSCAPE.
      if (webUiController!!.fullScreenFromManual) {
        // 手动全屏时，按 sensorUtil.rawOrientation 的值选择横屏方向
        val orientation = sensorUtil.rawOrientation
        if (orientation in 0..45) {
          ActivityOrientationUtil.setOrientationSafely(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        } else {
          ActivityOrientationUtil.setOrientationSafely(this, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
        }
      } else if (sensorUtil.rotation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
        // Otherwise the sensor's rotation is used, except reverse portrait, which leaves the
        // orientation as it is.
        ActivityOrientationUtil.setOrientationSafely(this, sensorUtil.rotation)
      }
      // 屏幕宽高比超过16:9时，缩略图按16:9设置宽度
      if (ScreenUtils.getScreenWidth().toFloat() / ScreenUtils.getScreenHeight() > 1.7777778f) {
        // Example: a 2400x1080 screen has a ratio of 2.22, above 16:9, so the thumbnail width
        // becomes 1080 * 16 / 9 = 1920 px.
        youTubePlayerView!!.getThumbnailView().layoutParams.width = (ScreenUtils.getScreenHeight() * 16.0f / 9).toInt()
      }
    }
  }

  protected fun onVideoEnded() {
    // 视频播放结束的处理
  }

  /**
   * Shows the thumbnail at full opacity and cues the video at 0 seconds without playing it; before
   * onReady the cue call is skipped.
   */
  protected fun cueThumbnail() {
    val thumbnailView: ThumbnailView = this.youTubePlayerView!!.getThumbnailView()
    thumbnailView.alpha = 1f
    // 加载视频缩略图
    GlideImageLoader.loadImageWithViewContext(
      thumbnailView, "http://img.youtube.com/vi/${mArticle.videoId}/hqdefault.jpg"
    )
    youTubePlayer?.cueVideo(mArticle.videoId, 0f)

  }

  /**
   * Android 15 and newer get a black status bar plus an inset listener on root_loading; Lollipop
   * and newer get a black bar color, with dark icons turned off from Marshmallow on.
   */
  override fun setupStatusBar() {
    // 设置状态栏颜色和样式
    if (AppSettings.isAndroid15OrNewer()) {
      BarUtils.setStatusBarColor(
        this, Color.BLACK
      )
      ViewCompat.setOnApplyWindowInsetsListener(findViewById<LoadingLayout>(R.id.root_loading)) { view: View, insets: WindowInsetsCompat ->
        onApplyWindowInsets(view, insets)
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        BarUtils.setStatusBarLightMode(window, false)
      }
      window.statusBarColor = resources.getColor(android.R.color.black)
    }
  }

  /**
   * Returns false, unlike the base class's lock check, since this screen changes orientation for
   * full screen.
   */
  override fun isOrientationLocked(): Boolean {
    return false
  }

  /**
   * 全屏切换时控制返回按钮的淡入淡出和滑动关闭
   */
  private class FullScreenListener(
    private val helper: FadeHelper,
    private val activity: BaseVideoPlayerActivity
  ) : YouTubeFullScreenListener {

    /**
     * Leaving full screen re-enables the back-button fade and, from Lollipop on, the sliding
     * close, and makes the window background transparent.
     */
    override fun onYouTubePlayerExitFullscreen() {
      helper.isEnabled = true
      if (activity.isLollipopOrLater()) {
        activity.slidingCloseHelper.setEnabled(true)
        activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      }
    }

    /**
     * While full screen, the back button stays put and swipe-to-close is disabled.
     */
    override fun onYouTubePlayerEnterFullscreen() {
      helper.isEnabled = false
      if (activity.isLollipopOrLater()) {
        activity.slidingCloseHelper.setEnabled(false)
      }
    }
  }

  /**
   * 视频播放器错误回调
   */
  protected open fun onPlayerError() {}

  /**
   * Returns true, while onApplyWindowInsets handles the top inset on Android 15 and newer.
   */
  override fun isTopInsetIgnored(): Boolean {
    return true
  }

  override fun onBackPressed() {
    // Back is ignored while the close animation runs; otherwise it leaves full screen first, then
    // closes an overlay fragment, then closes the activity.
    if (slidingCloseHelper.isAnimating) {
      return
    }

    if (youTubePlayerView!!.isFullScreen) {
      youTubePlayerView!!.exitFullScreen()
    } else if (isOverlayShown()) {
      super.onBackPressed()
    } else if (isLollipopOrLater()) {
      slidingCloseHelper.animateClose()
    } else {
      this.finish()
    }
  }

  /**
   * updateLayout runs on every configuration change; on tablets full-screen state is also matched
   * to the new orientation.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    updateLayout()

    if (ScreenSizeUtil.isTablet()) { // 平板上按当前横竖屏更新全屏状态
      setFullScreen(ScreenUtils.isLandscape())

    }
  }

  override fun onResume() {
    super.onResume()

    // Reapplies immersive mode on return if the player is still full screen.
    if (youTubePlayerView != null && youTubePlayerView!!.isFullScreen) {
      fullScreenHelper.enterFullscreen()
    }
  }

  override fun finish() {
    // On Android 8.0 only, the first non-transparent BaseActivity in the activity list gets
    // portrait on phones or unspecified otherwise; isSet makes sure only one activity is changed.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // Android 8.0 上为第一个非透明页面重新设置方向
      // 是否已经为某个页面设置了方向，若已设置，则其他页面无需再次设置
      var isSet = false
      val list: List<Activity> = ActivityUtils.getActivityList()
      val size = list.size
      for (i in 0 until size) {
        val activity = list[i]
        if (activity is BaseActivity) {
          if (!ActivityOrientationUtil.isActivityTransparent(activity) && !isSet) {
            isSet = true
            activity.requestedOrientation =
              if (App.getInstance().isPhone()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
          }
        }
      }
    }
    super.finish()
    // Before Lollipop there is no sliding close, so a slide-out-right transition is used instead.
    if (!isLollipopOrLater()) {
      overridePendingTransition(0, R.anim.slide_out_right)
    }
  }

  /**
   * 分享
   */
  private fun showShareDialog() {
    // An existing dialog is shown again if hidden; when none exists, one is created for the
    // youtu.be link and stored.
    shareDialog?.run {
      if (!isShowing) {
        show()
      }
    } ?: {
      shareDialog = createShareDialog(this, "https://youtu.be/${mArticle.videoId}") // 创建分享
    }.invoke()

    // The share event is logged on every call, whether the dialog was created or reshown.
    GAEventSendUtil.logVideoShare(mArticle.title)
  }

  /**
   * Shares the close path with the close button and back: animated close on Lollipop and later,
   * plain finish before.
   */
  protected fun closeActivity() {
    if (isLollipopOrLater()) {
      slidingCloseHelper.animateClose()
    } else {
      this.finish()
    }
  }

  protected fun isFullScreen(): Boolean {
    return youTubePlayerView!!.isFullScreen
  }

  /**
   * Any fragment in android.R.id.content counts as an overlay; this check blocks sensor
   * orientation changes and sends back presses to the default handler.
   */
  fun isOverlayShown(): Boolean {
    return supportFragmentManager.findFragmentById(android.R.id.content) != null
  }

  protected fun loadArticle() {
    mArticle.type = ContentType.videoType
    mArticle.status = 1
    // Removing old observers first keeps repeated loads from stacking callbacks on the same
    // LiveData.
    mCollectionViewModel.getCurrentArticle()?.removeObservers(this)
    mCollectionViewModel.loadArticle(mArticle.id)
    mCollectionViewModel.getCurrentArticle()?.observe(this) {
      updateCollectionIcon(it)
    }
  }

  private fun updateCollectionIcon(article: Article?) {
    // Selected for any status other than 3; a null article leaves it unselected and resets the
    // local status to 1.
    findViewById<ImageView>(R.id.iv_collection).isSelected =
      article?.run { this.status != 3 } ?: false

    // 更新本地数据
    if (article != null) {
      this.mArticle.status = article.status
    } else {
      this.mArticle.status = 1
    }
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // Before Lollipop or while loading, touches go straight to the default dispatch and the
    // sliding close sees nothing.
    if (!isLollipopOrLater() || findViewById<LoadingLayout>(R.id.root_loading).isLoading()) {
      return super.dispatchTouchEvent(ev)
    }

    when (ev.action) {
      MotionEvent.ACTION_DOWN -> {
        // 如果有覆盖在内容上的Fragment，则不处理事件
        if (supportFragmentManager.findFragmentById(android.R.id.content) != null) {
          return super.dispatchTouchEvent(ev)
        }
        isDragging = false
        touchStartY = ev.rawY
        // The rectangle is in screen coordinates, matching rawX and rawY.
        youTubePlayerView!!.getGlobalVisibleRect(visibleRect)
        if (visibleRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
          isTouchingVideo = true
          slidingCloseHelper.handleTouchEvent(ev)
        } else {
          isTouchingVideo = false
        }
      }

      MotionEvent.ACTION_MOVE -> {
        if (isTouchingVideo) {
            if (isDragging) {
              slidingCloseHelper.handleTouchEvent(ev)
            } else {
              // 检查手指是否仍在视频区域内
              youTubePlayerView!!.getGlobalVisibleRect(visibleRect)
              if (visibleRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                slidingCloseHelper.handleTouchEvent(ev)
                // Example: with a slop of 24 px, a down at rawY 300 and a move to 330 differ by
                // 30, so dragging starts and later moves skip the bounds check.
                if (Math.abs(ev.rawY - touchStartY) > scaleTouchSlop) {
                  isDragging = true
                }
              }
            }
        }
      }

      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        if (isTouchingVideo) {
          isTouchingVideo = false
          isDragging = false
          // Up and cancel reach the helper only for gestures that began on the video, after both
          // flags are cleared.
          slidingCloseHelper.handleTouchEvent(ev)
        }
      }
    }

    // Every event still reaches the default dispatch, so the player and its controls get touches
    // while the sliding close watches them.
    return super.dispatchTouchEvent(ev)
  }
}
