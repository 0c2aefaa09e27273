// Stand-in for the resource lookups of the app's android-youtube-player fork (not served): the controls' icons,
// seek bar drawable and background colour.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils

import com.pierfrancescosoffritti.androidyoutubeplayer.R

fun playIcon(): Int = R.drawable.ayp_ic_play

fun pauseIcon(): Int = R.drawable.ayp_ic_pause

fun enterFullscreenIcon(): Int = R.drawable.ayp_ic_fullscreen

fun exitFullscreenIcon(): Int = R.drawable.ayp_ic_fullscreen_exit

fun seekBarProgressDrawable(): Int = R.drawable.ayp_seekbar_progress

fun controlsBackgroundRes(): Int = R.color.ayp_controls_background
