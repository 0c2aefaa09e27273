/*
 * Fades and shrinks a view out, or fades and grows it in, for any implementer that exposes the
 * view and two animator slots. hide and show each cancel the opposite animator first. They then
 * skip if the view is already in the target state or the same direction is still running.
 * Otherwise they run a 200 ms animation from 1 to 0, or from 0 to 1, that drives alpha and both
 * scales together, and store the animator back so the opposite call can cancel it.
 */
package org.zalrivan.morningdew.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible

interface FadeAnimatable {

    /**
     * startAnim holds the last fade-in animator and endAnim the last fade-out; implementers only
     * keep them, while these helpers assign and cancel them.
     */
    var startAnim: Animator?
    var endAnim: Animator?

    val view: View?

    object FadeAnimations {


        fun hide(animatable: FadeAnimatable) {
            val view = animatable.view ?: return
            animatable.startAnim?.cancel()
            // Cancelling a running fade-in above triggers its end listener, which resets alpha and
            // scale to 1 while the view stays visible, so this fade-out starts from full size.
            if (view.visibility != View.VISIBLE || animatable.endAnim?.isRunning == true) return
            val fadeAnim = ValueAnimator.ofFloat(1.0f, 0f)
            fadeAnim.addUpdateListener { animation ->
                applyFadeOutFrame(view, animation)
            }
            fadeAnim.interpolator = AccelerateDecelerateInterpolator()
            fadeAnim.duration = 200
            fadeAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}

                // Android calls onAnimationEnd after a cancel too, so a fade-out interrupted by
                // show still hides the view and restores alpha and scale; show then sees a
                // non-visible view and fades it in from 0.
                override fun onAnimationEnd(animator: Animator) {
                    view.hide()
                    view.alpha = 1.0f
                    view.scaleX = 1.0f
                    view.scaleY = 1.0f
                }

                override fun onAnimationCancel(animator: Animator) {}

            })
            fadeAnim.start()
            animatable.endAnim = fadeAnim
        }


        fun show(animatable: FadeAnimatable) {
            val view = animatable.view ?: return

            animatable.endAnim?.cancel()
            if (view.visibility == View.VISIBLE || animatable.startAnim?.isRunning == true) {
                return
            }

            view.visible()
            val fadeAnim = ValueAnimator.ofFloat(0f, 1f)
            fadeAnim.addUpdateListener { animation ->
                applyFadeInFrame(view, animation)
            }
            fadeAnim.interpolator = AccelerateDecelerateInterpolator()
            fadeAnim.duration = 200
            fadeAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    view.alpha = 1.0f
                    view.scaleX = 1.0f
                    view.scaleY = 1.0f
                }

                override fun onAnimationCancel(animator: Animator) {}

            })
            fadeAnim.start()
            animatable.startAnim = fadeAnim
        }

        private fun applyFadeInFrame(v: View, animation: ValueAnimator) {
            // One value sets alpha and both scales; at half the duration the interpolator yields
            // 0.5, so the view is half transparent at half size.
            val value = animation.animatedValue as Float
            v.alpha = value
            v.scaleX = value
            v.scaleY = value
            v.invalidate()
        }

        private fun applyFadeOutFrame(v: View, animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            v.alpha = value
            v.scaleX = value
            v.scaleY = value
            v.invalidate()
        }

    }

}
