/*
 * A ConstraintLayout holding a YouTubePlayerView, its WebUiControllerView and a back button, which
 * switches between two ConstraintSets when the player reports fullscreen changes. During init it
 * binds the controls to the player, clones the inflated XML layout into fullscreenConstraints, and
 * builds defaultConstraints in code. Entering fullscreen applies the XML clone with wrap-content
 * sizes and the themed controller colors. Exiting applies the code-built set with white tint, a
 * transparent background and 130dp side margins. Both sets refer to the same view ids from the
 * inflated layout.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.pierfrancescosoffritti.androidyoutubeplayer.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.DimensionUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.getActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.isKindleFire
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.setContentPadding
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.controlsBackgroundRes

class YouTubePlayerLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    styleAttr: Int = 0,
) : ConstraintLayout(context, attributes, styleAttr), FullScreenListener {
    /**
     * Built only from the rules set in buildDefaultConstraints, starting from an empty
     * ConstraintSet.
     */
    private val defaultConstraints: ConstraintSet
    /**
     * Holds the constraints exactly as inflated from the XML layout.
     */
    private val fullscreenConstraints: ConstraintSet

    private var controlsVisible = true

    init {
        inflate(context, R.layout.layout_youtube_player, this)

        setBackgroundColor(Color.BLACK)

        // The controller is bound to the player view once, here, before the layout registers its
        // own fullscreen listener.
        findViewById<WebUiControllerView>(R.id.controls).bindPlayer(findViewById(R.id.player_view))

        val ctrlBackdroundColor = ContextCompat.getColor(context, controlsBackgroundRes())
        findViewById<WebUiControllerView>(R.id.controls).setBackgroundColor(ctrlBackdroundColor)

        defaultConstraints = ConstraintSet()
        // The clone has to run after inflate and before any set is applied, so that it captures
        // the XML constraints.
        fullscreenConstraints = ConstraintSet().also { it.clone(this) }

        buildDefaultConstraints()

        findViewById<YouTubePlayerView>(R.id.player_view).addFullScreenListener(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackButtonClick(
                context,
                it
            )
        }

        // Comparing to true means only an explicit true adds the 48dp side padding.
        if (isKindleFire() == true)
            findViewById<View>(R.id.controls)?.setPadding(DimensionUtils.dpToPx(48f), paddingTop, DimensionUtils.dpToPx(48f), paddingBottom)
    }

    private fun buildDefaultConstraints() {
        defaultConstraints.also {
            // A size of 0 is match-constraint, so the player fills the space between the parent's
            // top and sides and the top of the controls.
            it.constrainWidth(R.id.player_view, 0)
            it.constrainHeight(R.id.player_view, 0)
            it.getConstraint(R.id.player_view).layout.apply {
                bottomToTop = R.id.controls
                endToEnd = ConstraintSet.PARENT_ID
                startToStart = ConstraintSet.PARENT_ID
                topToTop = ConstraintSet.PARENT_ID
            }

            it.setVisibility(R.id.iv_back, View.GONE)

            // -1 is match-parent width and -2 is wrap-content height.
            it.constrainWidth(R.id.controls, -1)
            it.constrainHeight(R.id.controls, -2)
            it.getConstraint(R.id.controls).layout.apply {
                // Start and end margins are set only from API 17. Left and right margins are
                // always set, all of them to 130dp.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    endMargin = DimensionUtils.dpToPx(130f)
                    startMargin = DimensionUtils.dpToPx(130f)
                }

                leftMargin = DimensionUtils.dpToPx(130f)
                rightMargin = DimensionUtils.dpToPx(130f)

                bottomMargin = DimensionUtils.dpToPx(8f)

                bottomToBottom = ConstraintSet.PARENT_ID
                endToEnd = ConstraintSet.PARENT_ID
                startToStart = ConstraintSet.PARENT_ID
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                // Set on the view itself rather than in the set, so it takes effect immediately
                // during init.
                findViewById<WebUiControllerView>(R.id.controls)?.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onYouTubePlayerEnterFullscreen() {
        findViewById<WebUiControllerView>(R.id.controls)?.apply {
            setTintColor(ContextCompat.getColor(context, R.color.controller_tint))
            setBackgroundColor(ContextCompat.getColor(context, controlsBackgroundRes()))
        }
        // In fullscreen the layout wraps its content (-2). Exit restores match-parent (-1).
        layoutParams.height = -2
        fullscreenConstraints.applyTo(this@YouTubePlayerLayout)
        val playerView = findViewById<YouTubePlayerView>(R.id.player_view)
        // These size overrides are written straight to the views' layout params after the set has
        // been applied.
        findViewById<WebUiControllerView>(R.id.controls).layoutParams.width = -1
        playerView.thumbnailView.layoutParams.width = -1
        playerView.layoutParams = playerView.layoutParams.apply {
            width = -1
            height = -2
        }
    }

    override fun onYouTubePlayerExitFullscreen() {
        findViewById<WebUiControllerView>(R.id.controls)?.apply {
            setTintColor(Color.WHITE)
            setBackgroundColor(Color.TRANSPARENT)
        }
        layoutParams.height = -1
        defaultConstraints.applyTo(this@YouTubePlayerLayout)
        findViewById<WebUiControllerView?>(R.id.controls)?.let {
            // When the controller has left padding, such as the 48dp Kindle padding, it receives
            // 130dp minus that padding. At density 2 that is 260 - 96 = 164 px.
            if (it.paddingLeft > 0)
                it.setContentPadding(DimensionUtils.dpToPx(130f) - it.paddingLeft)
        }
    }

    companion object {
        private fun onBackButtonClick(context: Context, view: View) {
            // Does nothing when no activity is found for the context.
            context.getActivity()?.onBackPressed()
        }
    }
}
