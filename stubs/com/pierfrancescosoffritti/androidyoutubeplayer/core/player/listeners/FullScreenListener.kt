// Stand-in for the full-screen listener of the app's android-youtube-player fork (not served).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners

interface FullScreenListener {
    fun onYouTubePlayerEnterFullscreen()
    fun onYouTubePlayerExitFullscreen()
}
