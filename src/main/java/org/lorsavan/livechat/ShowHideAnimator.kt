/*
 * Animates a view in and out with the Material floating action button show and hide motion specs,
 * fading alpha and scaling both axes together. state records which animation is running, and the
 * visibility checks combine it with the view's visibility so that show returns at once when
 * nothing needs to change. A new show or hide cancels the running animator first. When the view is
 * not laid out, or is in edit mode, the final visibility and values are set directly and the
 * callback runs immediately. During a show it also sets the elevation of a HomeChatFloatButton
 * with id fcb_home_chat, which the animated view must contain.
 */
package org.lorsavan.livechat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import org.zalrivan.morningdew.view.BadgeView
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.animation.AnimatorSetCompat
import com.google.android.material.animation.MotionSpec

class ShowHideAnimator(val view: View) {

    /**
     * While the hide animation runs, state holds shownState, while the show animation runs it
     * holds hiddenState, and both end listeners reset it to initialState.
     */
    private var initialState = 0
    val shownState = 1
    private val hiddenState = 2

    private var state = initialState
    private var currentAnimator: Animator? = null
    private var isCancelled = false

    /**
     * Hide targets: fully transparent and scaled to zero.
     */
    private var hiddenAlpha = 0.0f
    private var hiddenScale = 0.0f
    private val shownAlpha = 1.0f
    private val shownScale = 1.0f

    private var showSpec: MotionSpec? = null

    private var hideSpec: MotionSpec? = null

    /**
     * Builds three ObjectAnimators played together that run from the view's current values to the
     * targets; the timing of opacity and scale comes from the spec's named entries, and a null
     * spec leaves the animator defaults.
     */
    @SuppressLint("RestrictedApi")
    private fun createAnimatorSet(
        spec: MotionSpec?,
        opacity: Float,
        scale: Float
    ): AnimatorSet {
        val animators = ArrayList<Animator>()
        val opacityAnim = ObjectAnimator.ofFloat(view, View.ALPHA, opacity)
        spec?.getTiming("opacity")?.apply(opacityAnim)
        animators.add(opacityAnim)
        val scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, scale)
        spec?.getTiming("scale")?.apply(scaleXAnimator)
        applyFloatEvaluator(scaleXAnimator)
        animators.add(scaleXAnimator)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, scale)
        spec?.getTiming("scale")?.apply(scaleYAnimator)
        applyFloatEvaluator(scaleYAnimator)
        animators.add(scaleYAnimator)
        val animatorSet = AnimatorSet()
        AnimatorSetCompat.playTogether(animatorSet, animators)
        return animatorSet
    }

    /**
     * Loaded from the Material resource on the first call and cached for later hides.
     */
    private fun getHideSpec(): MotionSpec? {
        if (hideSpec == null) {
            hideSpec = MotionSpec.createFromResource(
                view.context,
                com.google.android.material.R.animator.design_fab_hide_motion_spec
            )
        }
        return hideSpec
    }

    private fun getShowSpec(): MotionSpec? {
        if (showSpec == null) {
            showSpec = MotionSpec.createFromResource(
                view.context,
                com.google.android.material.R.animator.design_fab_show_motion_spec
            )
        }
        return showSpec
    }

    /**
     * True when the view is visible and no hide is running, or when it is not visible but a show
     * is already running.
     */
    private fun isAlreadyShowing(): Boolean {
        return if (view.visibility == View.VISIBLE) state != shownState else state == hiddenState
    }


    /**
     * Animation is skipped before the first layout pass and in the layout editor.
     */
    private fun isLaidOut(): Boolean {
        return ViewCompat.isLaidOut(view) && !view.isInEditMode
    }

    private fun applyFloatEvaluator(anim: ObjectAnimator) {
        // ClampEvaluator is installed only on API level 26; every other level keeps the default
        // evaluator.
        if (Build.VERSION.SDK_INT != 26) {
            return
        }
        anim.setEvaluator(ClampEvaluator())
    }

    fun isShowing(): Boolean {
        return if (view.visibility == View.VISIBLE) state != shownState else state == hiddenState
    }

    fun setState(newState: Int) {
        state = newState
    }

    fun hide(onHidden: (() -> Unit)? = null) {
        // Cancelling first lets the new hide start from the view's current alpha and scale,
        // because the animators set only end values.
        currentAnimator?.cancel()
        if (isLaidOut()) {
            isCancelled = false
            val hideAnimator =
                createAnimatorSet(getHideSpec(), hiddenAlpha, hiddenScale)
            hideAnimator.addListener(object : AnimatorListenerAdapter() {
                // This listener keeps its own cancel flag; a cancelled hide skips setting GONE but
                // still resets state and calls onHidden.
                private var isCancelled = false
                override fun onAnimationStart(animation: Animator) {
                    // Keeps the view visible for the whole fade, even if it had been hidden.
                    view.visibility = View.VISIBLE
                    setState(shownState)
                    currentAnimator = animation
                    isCancelled = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isCancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    setState(initialState)
                    currentAnimator = null
                    if (!isCancelled) {
                        view.visibility = View.GONE
                    }
                    onHidden?.invoke()
                }
            })
            hideAnimator.start()
        } else {
            view.visibility = View.GONE
            onHidden?.invoke()
        }
    }

    fun show(onShown: (() -> Unit)? = null) {
        // Returns early and still calls onShown when the view is visible with no hide running, or
        // when a show is already in progress.
        if (isAlreadyShowing()) {
            onShown?.invoke()
            return
        }

        currentAnimator?.cancel()

        if (isLaidOut()) {
            // A view that was not visible starts from zero alpha and scale, so a GONE view grows
            // from 0 to 1; a visible view continues from its current values, such as midway
            // through a cancelled hide.
            if (view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.scaleY = 0f
                view.scaleX = 0f
            }

            val showAnimator =
                createAnimatorSet(getShowSpec(), shownAlpha, shownScale)

            showAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    view.visibility = View.VISIBLE
                    setState(hiddenState)
                    currentAnimator = animation
                    // Elevation is held at 0 during the animation and set to 2dp at the end only
                    // when the badge view inside the button is not shown.
                    view.findViewById<HomeChatFloatButton>(R.id.fcb_home_chat).elevation = 0f
                }

                override fun onAnimationEnd(animation: Animator) {
                    setState(initialState)
                    currentAnimator = null
                    onShown?.invoke()

                    view.findViewById<HomeChatFloatButton>(R.id.fcb_home_chat).run {
                        if (!findViewById<BadgeView>(R.id.badge_view_fb).isShown) {
                            elevation = SizeUtils.dp2px(2f).toFloat()
                        }
                    }
                }
            })
            showAnimator.start()
        } else {
            // Without layout the final values are set at once, so later animations start from full
            // size.
            view.visibility = View.VISIBLE
            view.alpha = 1f
            view.scaleY = 1f
            view.scaleX = 1f
            onShown?.invoke()
        }
    }

    /**
     * Interpolates linearly but snaps any result below 0.1 to 0: fraction 0.05 from 0 to 1 gives
     * 0.05 and returns 0, while 0.5 stays 0.5.
     */
    class ClampEvaluator : TypeEvaluator<Float> {
        private val evaluator = FloatEvaluator()
        override fun evaluate(fraction: Float, startValue: Float, endValue: Float): Float {
            val value =
                evaluator.evaluate(fraction, startValue, endValue)
                    .toFloat()
            return if (value < 0.1f) {
                0f
            } else {
                value
            }
        }
    }
}
