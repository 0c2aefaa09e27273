/*
 * Lets the user drag an activity's content down to close it. Touch events passed to
 * handleTouchEvent go to a GestureDetector: scrolling moves the content view down, and a fling
 * either closes the screen or springs it back. A posted end-of-touch check decides the same thing
 * for a release without a fling. The animating flag blocks input while an animation runs, and
 * gestureHandled makes sure each gesture is settled only once. updateStatusBar recolours the
 * status bar while the content is moved, and animateClose slides the content off screen and
 * finishes the activity.
 */
package org.zalrivan.morningdew.find

import com.blankj.utilcode.util.ScreenUtils
import android.graphics.Color
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import org.zalrivan.morningdew.util.AppSettings

/**
 * Needs a non-null activity. It registers itself as that activity's lifecycle observer so the
 * reference can be dropped on destroy.
 */
class SlidingCloseHelper(activity: AppCompatActivity?) : LifecycleObserver {
    private var activity: AppCompatActivity? = null
    private lateinit var contentView: View
    /**
     * Distance in pixels a drag must pass before the content starts to move.
     */
    private val touchSlop: Int

    // 控制开关
    private var enabled = true

    // 动画锁，防止动画期间重复触发
    private var animating = false

    private val interpolator by lazy { AccelerateInterpolator(2.0f) }
    /**
     * Reset on each down event. Set by a fling or by the end-of-touch check, so a release is
     * handled by only one of them.
     */
    private var gestureHandled = false
    private val gestureDetector =
        GestureDetector(activity, object : GestureDetector.OnGestureListener {
            override fun onDown(event: MotionEvent): Boolean {
                gestureHandled = false
                return false
            }

            override fun onShowPress(event: MotionEvent) { }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                return false
            }

            override fun onScroll(
                event1: MotionEvent?,
                event2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // Small movements under the slop leave the content in place.
                if (isBeyondTouchSlop(event1!!, event2)) {
                    // Follows the finger downward only. A finger 300 px below where it started
                    // gives a translation of 300, and any upward drag pins the content at 0.
                    contentView.translationY = (event2.rawY - event1.rawY).takeIf { it > 0 } ?: 0f
                    updateStatusBar()
                }
                return false
            }

            override fun onLongPress(event: MotionEvent) { }
            override fun onFling(
                event1: MotionEvent?,
                event2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                gestureHandled = true
                // 向下甩动且拉动距离不少于屏幕 1/10 时关闭；否则回弹
                if (velocityY < 0 || contentView.translationY < ScreenUtils.getScreenHeight() / 10) {
                    // Skips the animation when the content has not moved, so the lock is not set
                    // for nothing.
                    if (contentView.translationY != 0f) {
                        // 标记开始动画
                        setAnimating(true)
                        contentView.animate()
                            .translationY(0f)
                            .setDuration(300)
                            .setInterpolator(interpolator)
                            .setUpdateListener {
                                updateStatusBar()
                            }
                            .withEndAction {
                                // 标记结束动画
                                setAnimating(false)
                            }
                            .start()
                    }
                } else {
                    animateClose()
                }
                return false
            }
        })

    init {
        this.activity = activity
        // The slop is taken from the activity's ViewConfiguration, so it is scaled for the device.
        this.touchSlop = ViewConfiguration.get(activity!!).scaledTouchSlop
        this.contentView = activity.findViewById(android.R.id.content)

        activity.lifecycle.addObserver(this)
        // With long press turned off, a slow drag held in place still produces onScroll calls.
        gestureDetector.setIsLongpressEnabled(false)
    }

    private fun onTouchEnd(event: MotionEvent, helper: SlidingCloseHelper) {
        // Only a finger lift or a cancelled gesture ends the drag.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (!gestureHandled) {
                gestureHandled = true

                // 标记开始动画
                animating = true

                // 滑动距离超过屏幕 1/4 (Height / 4) 则关闭；否则回弹
                if (contentView.translationY > ScreenUtils.getScreenHeight() / 4) {
                    animateClose()
                } else {
                    contentView.animate()
                        .translationY(0f)
                        .setDuration(300)
                        .setInterpolator(interpolator)
                        .setUpdateListener {
                            helper.updateStatusBar()
                        }
                        .withEndAction {
                            // 关闭动画锁
                            helper.animating = false
                        }
                        .start()
                }
            }
        }
    }

    private fun isBeyondTouchSlop(event1: MotionEvent?, event2: MotionEvent?): Boolean {
        return event1 != null && event2 != null && Math.abs(event1.rawY - event2.rawY) > touchSlop
    }

    fun handleTouchEvent(event: MotionEvent) {
        // Events that arrive while disabled or during an animation are dropped entirely, including
        // their end of touch.
        if (!enabled || animating) return // 如果禁用或正在动画中，不处理事件
        gestureDetector.onTouchEvent(event)
        val helper = this@SlidingCloseHelper
        // The end check runs later on the view's queue, after the detector has handled this event
        // and a fling has had a chance to set gestureHandled.
        contentView.post {
            helper.onTouchEnd(event, helper)
        }
    }

    private var statusBarDark = false

    fun updateStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // statusBarDark records which colour is set now, so the window is changed only when
            // the content moves off 0 or back to 0, not on every animation frame.
            if (contentView.translationY > 0 && !statusBarDark) {
                statusBarDark = true
                try {
                    activity!!.window.statusBarColor =
                        activity!!.resources.getColor(org.zalrivan.morningdew.R.color.core)
                    com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(activity!!.window, !AppSettings.isNightMode())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (contentView.translationY == 0f && statusBarDark) {
                statusBarDark = false
                com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(activity!!.window, false)
                activity!!.window.statusBarColor = Color.BLACK
            }
        }
    }

    fun animateClose() {
        // 标记开始动画
        animating = true
        contentView.animate()
            .translationY(ScreenUtils.getScreenHeight().toFloat())
            .setDuration(300)
            .setInterpolator(interpolator)
            .setUpdateListener {
                updateStatusBar()
            }
            .withEndAction {
                animating = false

                // Clears the status bar colour before the activity finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity?.window?.statusBarColor = Color.TRANSPARENT
                }
                activity?.finish()
            }
            .start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release() {
        // Drops the activity on destroy; later status bar updates and finish calls on the activity
        // then have nothing to act on.
        this.activity = null
    }

    fun setAnimating(value: Boolean) {
        animating = value
    }

    val isAnimating: Boolean
        get() = animating

    fun setEnabled(value: Boolean) {
        enabled = value
        // Turning the helper off also puts any moved content back at once.
        if (!value) {
            resetPosition()
        }
    }

    fun resetPosition() {
        // 取消动画并复位
        animating = false
        contentView.animate().cancel()
        contentView.translationY = 0f
    }
}
