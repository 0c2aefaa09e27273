/*
 * Shows and auto-hides a player control view in step with playback state and taps on the player's
 * click mask. A state listener on the player starts a 4000 ms hide countdown on PLAYING and
 * reveals the controls, cancelling the countdown, on PAUSED or ENDED; taps reveal them and, while
 * playing, restart the countdown. Hiding fades alpha to 0 and, for the view with id controls,
 * shrinks its height to 0 over 300 ms and then sets it GONE; showing runs the reverse. The
 * animating flag and visibility checks keep height animations from overlapping, and disabling
 * forces the controls shown with no hide pending.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.view.View

import com.pierfrancescosoffritti.androidyoutubeplayer.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.DimensionUtils

class FadeHelper(
    val view: View,
    private val playerView: YouTubePlayerView
) : AbstractYouTubePlayerListener() {

    /**
     * True from the start to the end of a height animation; animateControls returns early while it
     * is set, so a show or hide asked for during the 300 ms run is dropped rather than queued.
     */
    private var animating = false
    /**
     * Follows the last PLAYING, PAUSED or ENDED state; other states leave it unchanged. It decides
     * whether enabling or a tap schedules the auto-hide.
     */
    var isPlaying = false

    /**
     * Every postDelayed of hideRunnable here is preceded by removeCallbacks, so at most one hide
     * is ever pending.
     */
    private val handler = Handler()
    private val hideRunnable = Runnable { hideControls() }

    var isEnabled = true
        set(isEnable) {
            field = isEnable
            // Re-enabling clears any stale hide and, if playback is running, starts a fresh 4000
            // ms countdown; disabling leaves the controls fully shown with nothing scheduled.
            if (isEnable) {
                handler.removeCallbacks(hideRunnable)
                if (isPlaying) handler.postDelayed(hideRunnable, 4000L)
            } else {

                view.animate().alpha(1f)
                animateControls(true)
                handler.removeCallbacks(hideRunnable)
            }
        }

    init {
        playerView.legacyTubePlayerView.youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {

            override fun onStateChange(
                youTubePlayer: YouTubePlayer,
                state: PlayerConstants.PlayerState
            ) {
                when (state) {

                    PlayerConstants.PlayerState.ENDED -> {
                        if (isEnabled) {
                            view.animate().alpha(1f)
                            animateControls(true)
                            handler.removeCallbacks(hideRunnable)
                        }
                        // isPlaying is updated even while disabled, so enabling later knows
                        // whether to start the countdown.
                        isPlaying = false
                    }


                    PlayerConstants.PlayerState.PAUSED -> {
                        if (isEnabled) {
                            view.animate().alpha(1f)
                            animateControls(true)
                            handler.removeCallbacks(hideRunnable)
                        }
                        isPlaying = false
                    }


                    PlayerConstants.PlayerState.PLAYING -> {
                        if (isEnabled) {
                            handler.removeCallbacks(hideRunnable)
                            handler.postDelayed(hideRunnable, 4000L)
                        }
                        isPlaying = true
                    }
                    else -> {
                    }
                }
            }
        })


        // Taps on the player's click mask are handled by ClickMaskAction.
        playerView.onClickMasks.add(ClickMaskAction())


        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewAttachedToWindow(v: View) {
            }

            // Cancelling on detach stops a pending hide from animating the view after it has left
            // the window.
            override fun onViewDetachedFromWindow(v: View) {
                handler.removeCallbacks(hideRunnable)
            }
        })
    }

    private inner class ClickMaskAction : () -> Unit {

        override fun invoke() {
            // When enabled, a tap always reveals the controls; while playing it also restarts the
            // timer, so each tap gives another four seconds before they hide.
            if (isPlaying) {
                if (isEnabled) {
                    view.animate().alpha(1f)
                    animateControls(true)
                    handler.removeCallbacks(hideRunnable)
                    handler.postDelayed(hideRunnable, 4000L)
                }
            } else {
                if (isEnabled) {
                    view.animate().alpha(1f)
                    animateControls(true)
                    handler.removeCallbacks(hideRunnable)
                }
            }
        }
    }

    // Opens or collapses the controls bar by animating its height.
    private fun animateControls(show: Boolean) {
        try {



            // Only the view with id R.id.controls gets the height animation; any other view gets
            // just the alpha change made by the callers.
            if (view.id == R.id.controls) {
                if (animating) {
                    return
                }
                // Returning when the view already has the target visibility stops a tap on shown
                // controls from restarting the grow from height 0.
                if (show) {
                    if (view.visibility == View.VISIBLE) {
                        return
                    }
                } else {
                    if (view.visibility == View.GONE) {
                        return
                    }
                }

                // Height runs between 0 and the value DimensionUtils.dpToPx gives for 36f, over 300 ms.
                val height = DimensionUtils.dpToPx(36f)
                // Show grows from 0 to the target height and hide shrinks back to 0; each frame
                // writes the animated value into layoutParams through updateControlsHeight.
                val anim = if (show) {
                    ValueAnimator.ofInt(0, height)
                } else {
                    ValueAnimator.ofInt(height, 0)
                }
                anim.duration = 300
                anim.addUpdateListener { animation -> updateControlsHeight(animation) }
                anim.addListener(ControlsAnimatorListener(show, this))
                anim.start()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Applies the visibility changes around one height animation and holds the helper's animating
     * flag while it runs.
     */
    class ControlsAnimatorListener(
        private val show: Boolean,
        private val helper: FadeHelper
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
            if (show) {
                // Height is forced to 0 before the view becomes visible so it does not appear at
                // its old size before growing.
                helper.view.layoutParams.height = 0
                helper.view.requestLayout()

                // Visibility turns VISIBLE 100 ms into the 300 ms grow, posted on the view itself.
                helper.view.postDelayed({ showControls() }, 100L)

            }
            helper.animating = true
        }

        override fun onAnimationEnd(animation: Animator) {
            // Only a hide ends in GONE; a show keeps the final height written by the last update.
            if (!show) {
                helper.view.visibility = View.GONE
            }
            helper.animating = false
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        private fun showControls() {
            helper.view.visibility = View.VISIBLE
        }
    }

    private fun updateControlsHeight(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        view.layoutParams.height = value
        view.requestLayout()
    }

    /**
     * Run by hideRunnable once the 4000 ms delay passes: fades the view out and collapses the bar.
     */
    private fun hideControls() {
        view.animate().alpha(0f)
        animateControls(false)
    }
}
