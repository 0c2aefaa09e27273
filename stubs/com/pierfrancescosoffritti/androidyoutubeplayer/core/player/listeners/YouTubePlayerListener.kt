// Stand-in for android-youtube-player's YouTubePlayerListener (the app's fork is not served).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * The library's interface also declares onPlaybackRateChange and onApiChange; this stub declares
 * six.
 */
interface YouTubePlayerListener {
    fun onReady(youTubePlayer: YouTubePlayer)
    fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState)
    fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError)
    fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float)
    fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float)
    fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String)
}
