// Stand-in for android-youtube-player's LegacyYouTubePlayerView (the app's fork is not served). Video playback
// is a plain stand-in: no video is shown; the player keeps the video id, position and state it is asked for
// and reports them to its listeners, as the real player's callbacks would.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

class LegacyYouTubePlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashSet<YouTubePlayerListener>()

    var videoId: String? = null
        private set

    private var state = PlayerConstants.PlayerState.UNSTARTED

    val youTubePlayer: YouTubePlayer = object : YouTubePlayer {
        override fun loadVideo(videoId: String, startSeconds: Float) {
            setVideo(videoId, startSeconds)
            changeState(PlayerConstants.PlayerState.PLAYING)
        }

        override fun cueVideo(videoId: String, startSeconds: Float) {
            setVideo(videoId, startSeconds)
            changeState(PlayerConstants.PlayerState.VIDEO_CUED)
        }

        override fun play() {
            if (videoId != null) changeState(PlayerConstants.PlayerState.PLAYING)
        }

        override fun pause() {
            if (state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING) {
                changeState(PlayerConstants.PlayerState.PAUSED)
            }
        }

        override fun seekTo(time: Float) {
            report { it.onCurrentSecond(this, time) }
        }

        override fun addListener(listener: YouTubePlayerListener): Boolean = listeners.add(listener)
    }

    /** Adds the listener and reports the player ready to it (once laid out, as the web player would). */
    fun initialize(listener: YouTubePlayerListener) {
        listeners.add(listener)
        handler.post {
            listener.onReady(youTubePlayer)
        }
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        listeners.clear()
    }

    private fun setVideo(id: String, startSeconds: Float) {
        videoId = id
        report {
            it.onVideoId(youTubePlayer, id)
            it.onCurrentSecond(youTubePlayer, startSeconds)
        }
    }

    private fun changeState(newState: PlayerConstants.PlayerState) {
        state = newState
        report { it.onStateChange(youTubePlayer, newState) }
    }

    private fun report(block: (YouTubePlayerListener) -> Unit) {
        // Listeners may add or remove listeners while being called.
        for (listener in listeners.toList()) block(listener)
    }
}
