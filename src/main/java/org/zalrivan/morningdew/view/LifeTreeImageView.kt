/*
 * Shows a drawable inside a layout that stacks two full-size ThumbnailImageView children:
 * imageView1 sits on top at full opacity and imageView2 sits beneath it, fully transparent.
 * showDrawable either replaces the top view's drawable at once or puts the new drawable into the
 * hidden view and cross-fades the two over 500 ms. When the fade ends, the two references swap, so
 * imageView1 again names the visible view. An animating flag stops a second fade from starting
 * while one runs. The properties control corner rounding and a 50dp right padding that applies
 * only on non-tablet devices.
 */
package org.zalrivan.morningdew.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import carbon.widget.RelativeLayout
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.setPaddingCompat
import ui.util.dpToPx

class LifeTreeImageView : RelativeLayout {

    /**
     * Setting true applies top-only corner radii to both children; setting false leaves radii
     * already applied in place.
     */
    var onlyNeedTopRound = false
        set(value) {
            if (value) {
                roundTopCorners()
            }
            field = value
        }

    /**
     * The constructors read only the initial value true, so both children always get CENTER_CROP;
     * changing this later forwards rounding to the children but never changes their scale type.
     */
    var needCircleRound = true
        set(value) {
            imageView1.needRound = value
            imageView2.needRound = value
            field = value
        }

    /**
     * True adds 50dp right padding to both children only on non-tablets; false clears all padding
     * on both, on any device.
     */
    var needTranslate = true
        set(value) {
            if (value) {
                if (!App.instance.isTablet()) {
                    imageView1.setPaddingCompat(0, 0, 50.dpToPx(), 0)
                    imageView2.setPaddingCompat(0, 0, 50.dpToPx(), 0)
                }
            } else {
                imageView1.setPaddingCompat(0, 0, 0, 0)
                imageView2.setPaddingCompat(0, 0, 0, 0)
            }
            field = value
        }

    /**
     * crossFade sets this and the animator listener clears it on end or cancel; while it is true,
     * further cross-fades return immediately.
     */
    private var animating = false

    /**
     * imageView2 is added first so imageView1 draws above it. Disabling clipping lets the children
     * draw outside their bounds and into the padding. Both children share one LayoutParams
     * instance.
     */
    constructor(context: Context) : super(context) {
        setClipChildren(false)
        setClipToPadding(false)
        val lp =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        imageView1 = ThumbnailImageView(getContext())
        imageView1.needRound = this.needCircleRound
        if (needCircleRound) {
            imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        imageView1.layoutParams = lp
        imageView1.alpha = 1f
        imageView1.tag = "ImageView1"
        imageView2 = ThumbnailImageView(getContext())
        imageView2.needRound = this.needCircleRound
        if (needCircleRound) {
            imageView2.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        imageView2.layoutParams = lp
        imageView2.alpha = 0f
        imageView2.tag = "ImageView2"
        if (!App.instance.isTablet() && needTranslate) {
            set50dpPaddingRight(50.dpToPx())
        }
        addView(imageView2)
        addView(imageView1)
    }

    /**
     * Same setup as the one-argument constructor; attrs goes only to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setClipChildren(false)
        setClipToPadding(false)
        val lp =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        imageView1 = ThumbnailImageView(getContext())
        imageView1.needRound = this.needCircleRound
        if (needCircleRound) {
            imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        imageView1.layoutParams = lp
        imageView1.alpha = 1f
        imageView1.tag = "ImageView1"
        imageView2 = ThumbnailImageView(getContext())
        imageView2.needRound = this.needCircleRound
        if (needCircleRound) {
            imageView2.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        imageView2.layoutParams = lp
        imageView2.alpha = 0f
        imageView2.tag = "ImageView2"
        if (!App.instance.isTablet() && needTranslate) {
            set50dpPaddingRight(50.dpToPx())
        }
        addView(imageView2)
        addView(imageView1)
    }

    /**
     * Same setup again; attrs and defStyle go only to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setClipChildren(false)
        setClipToPadding(false)
        val lp =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
        imageView1 = ThumbnailImageView(getContext())
        imageView1.needRound = this.needCircleRound
        if (needCircleRound) {
            imageView1.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        imageView1.layoutParams = lp
        imageView1.alpha = 1f
        imageView1.tag = "ImageView1"
        imageView2 = ThumbnailImageView(getContext())
        imageView2.needRound = this.needCircleRound
        if (needCircleRound) {
            imageView2.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        imageView2.layoutParams = lp
        imageView2.alpha = 0f
        imageView2.tag = "ImageView2"
        if (!App.instance.isTablet() && needTranslate) {
            set50dpPaddingRight(50.dpToPx())
        }
        addView(imageView2)
        addView(imageView1)
    }

    /**
     * Assigned in every constructor and swapped after each completed cross-fade, so these names
     * follow visibility, not the order in which the views were added.
     */
    var imageView1: ThumbnailImageView
    var imageView2: ThumbnailImageView

    fun setAnimating(boo: Boolean) {
        animating = boo
    }

    /**
     * Drops the right padding to zero and shows the drawable in the top view without a fade.
     */
    fun setErrorImage(drawable: Drawable) {
        set50dpPaddingRight(0)
        showDrawable(drawable, false)
    }

    /**
     * On tablets, or when needTranslate is false, the padding is left as it is, so a zero padding
     * set by setErrorImage stays.
     */
    fun setDrawableWithPadding(drawable: Drawable, animation: Boolean) {
        if (!App.instance.isTablet() && needTranslate) {
            set50dpPaddingRight(50.dpToPx())
        }
        showDrawable(drawable, animation)
    }

    /**
     * Below API 17 it compares paddingRight, and from API 17 on it compares paddingEnd. In both
     * cases it writes only when the value differs. For example, a pxFiftyDp of 0 on a view with
     * 50dp padding resets that view to all zeros.
     */
    private fun set50dpPaddingRight(pxFiftyDp: Int) {
        if (Build.VERSION.SDK_INT < 17) {
            if (imageView1.paddingRight != pxFiftyDp) {
                imageView1.setPaddingCompat(0, 0, pxFiftyDp, 0)
            }
            if (imageView2.paddingRight != pxFiftyDp) {
                imageView2.setPaddingCompat(0, 0, pxFiftyDp, 0)
            }
        }
        if ((Build.VERSION.SDK_INT == 17) || (Build.VERSION.SDK_INT > 17)) {
            if (imageView1.paddingEnd != pxFiftyDp) {
                imageView1.setPaddingCompat(0, 0, pxFiftyDp, 0)
            }
            if (imageView2.paddingEnd != pxFiftyDp) {
                imageView2.setPaddingCompat(0, 0, pxFiftyDp, 0)
            }
        }
    }

    fun showDrawable(drawable: Drawable, animation: Boolean) {
        // The new drawable goes into the hidden view so the fade reveals it; without animation it
        // replaces the visible drawable directly.
        if (animation) {
            imageView2.setImageDrawable(drawable)
            crossFade(imageView1, imageView2)
        } else {
            imageView1.setImageDrawable(drawable)
        }
    }

    // Fades the visible view out and the other one in, then swaps the two views.
    private fun crossFade(top: ImageView, bottom: ImageView) {
        if (animating) {
            return
        }
        animating = true
        // The animated value runs linearly from 1 to 0 and drives both alphas. At 0.3, the old top
        // view is at 0.3 and the incoming view is at 0.7.
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 500
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { updateCrossFadeAlpha(top, bottom, it) }
        animator.addListener(object : AnimatorListenerAdapter() {
            // A cancel clears the flag but skips the swap, so the alphas stay wherever the fade
            // stopped.
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                setAnimating(false)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // After the swap, imageView1 is the opaque view and imageView2 is the faded one.
                // Clearing imageView2's drawable releases the old image, and that view waits at
                // alpha 0 for the next fade.
                val old = imageView1
                imageView1 = imageView2
                imageView2 = old
                imageView2.setImageDrawable(null)
                setAnimating(false)
            }
        })
        animator.start()
    }

    private fun updateCrossFadeAlpha(
        top: ImageView,
        bottom: ImageView,
        animator: ValueAnimator
    ) {
        // The cast holds because the animator was built with ofFloat.
        val alpha = animator.animatedValue as Float
        top.alpha = alpha
        bottom.alpha = 1f - alpha
    }

    private fun roundTopCorners() {
        // Sets the first two radii to 8dp and the last two to zero; postInvalidate schedules a
        // redraw and can be called from any thread.
        imageView1.setCornerRadius(8.dpToPx().toFloat(), 8.dpToPx().toFloat(), 0f, 0f)
        imageView1.postInvalidate()
        imageView2.setCornerRadius(8.dpToPx().toFloat(), 8.dpToPx().toFloat(), 0f, 0f)
        imageView2.postInvalidate()
    }

}
