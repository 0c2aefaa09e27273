/*
 * A control bar for a bound YouTubePlayerView, showing elapsed time, duration, a seek bar, a
 * play/pause button and a fullscreen button. bindPlayer connects it: button clicks go to the
 * player, player callbacks move the seek bar and labels, and a released drag is sent back through
 * seekTo. The fields isSeeking, pendingSeek and repeatCount are shared between the player listener
 * and the seek bar callbacks. isSeeking and pendingSeek stop stale player seconds from overwriting
 * where the user dropped the thumb, and repeatCount decides whether an ENDED report is accepted.
 * Seeking only starts once bindPlayer has attached the seek bar listener.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.pierfrancescosoffritti.androidyoutubeplayer.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.DimensionUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.endsWithoutRetry
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.enterFullscreenIcon
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.exitFullscreenIcon
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.pauseIcon
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.playIcon
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.seekBarProgressDrawable
import java.util.Locale

class WebUiControllerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    styleAttr: Int = 0,
) : LinearLayout(context, attributeSet, styleAttr), SeekBar.OnSeekBarChangeListener {
    // Mark if the full screen from custom action
    var fullScreenFromManual = false

    /**
     * Null until bindPlayer runs. applyPlayerState reads it with a safe call, while
     * onStopTrackingTouch dereferences it directly.
     */
    private var youTubePlayerView: YouTubePlayerView? = null

    private val tvCurrentTime: TextView
    private val tvDuration: TextView
    private val seekBar: SeekBar
    private val ivPlayPause: ImageView
    private val ivFullscreen: ImageView

    /**
     * Changed only in applyPlayerState from reported player states. It picks pause or play on
     * click, picks the button icon, and decides whether a released seek is kept in pendingSeek.
     */
    private var isPlaying: Boolean = false
    private var isSeeking: Boolean = false
    private var pendingSeek = -1 // Seek target still waiting for the player to report it.

    private var tintColor: Int = Color.WHITE

    private var repeatCount = 1 // Counts ENDED reports before the end is accepted

    init {
        gravity = Gravity.CENTER_VERTICAL

        inflate(context, R.layout.ayp_web_ui_controller, this)

        tvCurrentTime = findViewById(R.id.tv_current_time)
        tvDuration = findViewById(R.id.tv_duration)
        // The progress drawable is replaced here, before any tinting, so that setTintColor filters
        // this drawable rather than the layout's original one.
        seekBar = findViewById<SeekBar>(R.id.seek_bar).apply {
            progressDrawable = ContextCompat.getDrawable(context, seekBarProgressDrawable())
        }
        ivPlayPause = findViewById<ImageView>(R.id.iv_play_pause).apply {
            setImageResource(playIcon())
        }
        ivFullscreen = findViewById<ImageView>(R.id.iv_fullscreen).apply {
            setImageResource(enterFullscreenIcon())
        }

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.WebUiControllerView)
        val defaultSize = DimensionUtils.dpToPx(12f).toFloat()
        val textSize = typedArray.getDimension(R.styleable.WebUiControllerView_textSize, defaultSize)
        tvCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        val customTintRes = R.styleable.WebUiControllerView_tintColor
        // When the attribute is absent, setTintColor is never called here. tintColor then keeps
        // its white default, which is still applied when applyPlayerState or the fullscreen
        // listener swap an icon.
        if (typedArray.hasValue(customTintRes)) {
            val defaultTintColor = 0xFF333333.toInt()
            setTintColor(typedArray.getColor(customTintRes, defaultTintColor))
        }

        val customFontFamilyRes = R.styleable.WebUiControllerView_fontFamily
        if (typedArray.hasValue(customFontFamilyRes)) {
            // hasValue has already been checked, so the -1 fallback only matters if the attribute
            // is not a resource reference.
            val typeface = ResourcesCompat.getFont(context, typedArray.getResourceId(customFontFamilyRes, -1))
            tvCurrentTime.typeface = typeface
            tvDuration.typeface = typeface
        }

        // Must come after every read from typedArray, since a recycled array can no longer be
        // used.
        typedArray.recycle()

        // Stays disabled until onCurrentSecond reports a positive second, and onVideoId disables
        // it again for each new video.
        seekBar.isEnabled = false // Initial state for seekbar
    }

    fun bindPlayer(youTubePlayerView: YouTubePlayerView) {
        this.youTubePlayerView = youTubePlayerView

        // Created disabled. Only the fullscreen listener below changes isEnabled: exit enables it
        // and enter disables it.
        val fadeHelper = FadeHelper(this, youTubePlayerView).apply {
            isEnabled = false
        }

        ivPlayPause.setOnClickListener { onPlayPauseClick(this, youTubePlayerView, it) }

        ivFullscreen.setOnClickListener { onFullscreenClick(this, youTubePlayerView, it) }

        youTubePlayerView.legacyTubePlayerView.youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                if (isSeeking) return
                // Example: a drag released at 90 while playing sets pendingSeek to 90. A late
                // report of 42.3 is dropped, and 90.4 truncates to 90 and is accepted. A target of
                // 0 never filters anything, because of the > 0 check.
                if (pendingSeek > 0 && second.toInt() != pendingSeek) return

                // Example: with max 180, a report of 180.2 sets repeatCount to 2, so the next
                // ENDED is accepted at once. Any earlier second resets it to 1, so one ENDED is
                // skipped first.
                repeatCount = if (second >= seekBar.max) 2 else 1
                pendingSeek = -1

                // The listener is detached so that this programmatic progress change skips
                // onProgressChanged. The label is then set from the exact float instead of the
                // truncated int.
                seekBar.setOnSeekBarChangeListener(null)
                seekBar.progress = second.toInt()
                seekBar.setOnSeekBarChangeListener(this@WebUiControllerView)

                tvCurrentTime.text = DimensionUtils.formatTime(Locale.US, second)

                if (second > 0 && !seekBar.isEnabled) seekBar.isEnabled = true
            }

            override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
                super.onVideoId(youTubePlayer, videoId)
                // Disabled for the new video until its playback reports a second above zero.
                seekBar.isEnabled = false
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
                applyPlayerState(this@WebUiControllerView, state)
                // Any state report clears the pending target, so position updates resume even if
                // the exact target second is never reported.
                pendingSeek = -1
            }

            override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
                // Duration is truncated to whole seconds, so 212.7 gives a max of 212. The label
                // still uses the float.
                seekBar.max = duration.toInt()
                tvDuration.text = DimensionUtils.formatTime(Locale.US, duration)
            }
        })

        youTubePlayerView.addFullScreenListener(object : FullScreenListener {
            override fun onYouTubePlayerEnterFullscreen() {
                // The icon is re-tinted after every swap so that the freshly loaded drawable
                // matches tintColor.
                ivFullscreen.setImageResource(enterFullscreenIcon())
                tintIcon(this@WebUiControllerView, ivFullscreen.drawable, tintColor)
                fadeHelper.isEnabled = false
                // The bar is made visible again after a 1000 ms delay, through makeVisible on the
                // view's handler.
                postDelayed({ makeVisible(this@WebUiControllerView) }, 1000)
            }

            override fun onYouTubePlayerExitFullscreen() {
                ivFullscreen.setImageResource(exitFullscreenIcon())
                tintIcon(this@WebUiControllerView, ivFullscreen.drawable, tintColor)
                fadeHelper.isEnabled = true
            }
        })

        seekBar.setOnSeekBarChangeListener(this)
    }

    /**
     * Runs for user drags and for programmatic changes whenever the listener is attached, so
     * during a drag the label follows the thumb.
     */
    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        tvCurrentTime.text = DimensionUtils.formatTime(Locale.US, progress.toFloat())
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {
        isSeeking = true
    }

    /**
     * Paired with onStartTrackingTouch: isSeeking blocks player seconds for the whole drag, and is
     * cleared here only after seekTo.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // While playing, keep the target until the player reports that second.
        if (isPlaying) pendingSeek = seekBar.progress
        // Dropping the thumb at the very end raises repeatCount, for example from 1 to 2, so the
        // coming ENDED report is accepted rather than skipped.
        if (seekBar.progress == seekBar.max) repeatCount++
        youTubePlayerView!!.legacyTubePlayerView.youTubePlayer.seekTo(seekBar.progress.toFloat())
        isSeeking = false
    }

    /**
     * Tints the drawables currently shown and stores the color. Icons swapped in later are
     * re-tinted from tintColor, because the filter stays on the old drawable.
     */
    fun setTintColor(color: Int) {
        tvCurrentTime.setTextColor(color)
        tvDuration.setTextColor(color)

        tintIcon(this, ivFullscreen.drawable, color)
        ivFullscreen.invalidate()

        tintIcon(this, ivPlayPause.drawable, color)
        ivPlayPause.invalidate()

        tintIcon(this, seekBar.progressDrawable, color)
        tintIcon(this, seekBar.thumb, color)
        seekBar.invalidate()

        tintColor = color
    }

    companion object {
        private fun onPlayPauseClick(
            controller: WebUiControllerView,
            youTubePlayerView: YouTubePlayerView,
            view: View,
        ) {
            // Clicking does not flip isPlaying itself. The flag and the icon only change once the
            // player reports PLAYING or PAUSED through onStateChange.
            if (controller.isPlaying) youTubePlayerView.legacyTubePlayerView
                .youTubePlayer.pause()
            else youTubePlayerView.legacyTubePlayerView.youTubePlayer.play()
        }

        private fun onFullscreenClick(
            controller: WebUiControllerView,
            youTubePlayerView: YouTubePlayerView,
            view: View
        ) {
            // The flag is true only for the duration of toggleFullScreen, so only listeners called
            // synchronously inside it can see true.
            controller.fullScreenFromManual = true
            youTubePlayerView.toggleFullScreen()
            controller.fullScreenFromManual = false
        }

        private fun makeVisible(controller: WebUiControllerView) {
            controller.visibility = VISIBLE
        }

        private fun applyPlayerState(controller: WebUiControllerView, state: PlayerState) {
            controller.apply {
                when (state) {
                    PlayerState.PLAYING -> isPlaying = true
                    PlayerState.PAUSED -> isPlaying = false
                    // The first ENDED is skipped by raising repeatCount to 2, with isPlaying
                    // unchanged, unless endsWithoutRetry holds for the video id. The next ENDED,
                    // or the first one if repeatCount is already 2, is accepted: it stops, resets
                    // the count to 1 and sets progress to 0. Since the seek bar listener is
                    // attached, that change also resets the time label through onProgressChanged.
                    PlayerState.ENDED -> {
                        if (youTubePlayerView?.videoId?.endsWithoutRetry() != true && repeatCount < 2) {
                            repeatCount++
                        } else {
                            isPlaying = false
                            repeatCount = 1
                            seekBar.progress = 0
                        }
                    }

                    else -> Unit
                }

                // Refreshed for every state, including skipped ENDED reports and states that
                // change nothing.
                ivPlayPause.setImageResource(if (isPlaying) pauseIcon() else playIcon())
                tintIcon(this, ivPlayPause.drawable, tintColor)
            }
        }

        /**
         * SRC_IN replaces the drawable's colors with the given color while keeping its alpha
         * shape.
         */
        private fun tintIcon(controller: WebUiControllerView, drawable: Drawable, color: Int) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
