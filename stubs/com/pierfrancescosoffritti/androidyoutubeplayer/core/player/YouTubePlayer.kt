// Stand-in for android-youtube-player's YouTubePlayer interface (the app's fork is not served).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

interface YouTubePlayer {
    fun loadVideo(videoId: String, startSeconds: Float)
    fun cueVideo(videoId: String, startSeconds: Float)
    fun play()
    fun pause()
    fun seekTo(time: Float)
    fun addListener(listener: YouTubePlayerListener): Boolean
}
