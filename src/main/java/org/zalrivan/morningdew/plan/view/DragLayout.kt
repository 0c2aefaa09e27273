/*
 * Turns vertical drags on a card page hosted two levels below a ViewPager into three effects: its
 * own top padding slides between dp48px and -dp48px to expand or collapse the card, the ViewPager
 * is translated downward to dismiss the screen, and the inner NestedScrollView is scrolled.
 * onInterceptTouchEvent takes over once vertical movement passes the touch slop. After that,
 * onTouchEvent feeds a GestureDetectorCompat whose onScroll and onFling both route deltas into
 * startScroll. Flings run on a Scroller polled every 50 ms by mRunnable, and a drag ends in
 * onEventUp, either on release or after the fling finishes, which animates the card to a rest
 * state or calls onBackPressed. The needBidParentInterceptEvent flag is pushed to the ViewPager on
 * each intercepted event and keeps horizontal paging blocked while the card is not fully expanded.
 */
package org.zalrivan.morningdew.plan.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Scroller

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.hide as b
import com.blankj.utilcode.util.visible as g

import kotlin.math.abs

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.getActivityScreenHeightOrZero
import org.zalrivan.morningdew.ext.getRealScreenHeight
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.plan.PlanDetailActivity

import ui.util.dpToPx
import ui.util.viewDpToPx

import util.anim.AnimHelper

/**
 * Must sit as the grandchild of a ViewPager and contain nsv_scroll_view, v_bottom_space, iv_back
 * and iv_share; the activity-level views are looked up only when the context is a
 * PlanDetailActivity.
 */
class DragLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs), GestureDetector.OnGestureListener {

    /**
     * Set in onAttachedToWindow from the grandparent; while null, both touch methods return false
     * and the layout ignores touches.
     */
    private var mViewPager: ViewPager? = null

    private val dp48px = resources.getDimensionPixelOffset(R.dimen.dimen_48)
    private val dp16px = viewDpToPx(16)
    private val dp4px = viewDpToPx(2)
    /**
     * Lowest top padding at which the close and share icons stop moving with the card, raised by
     * 24dp when AnimHelper reports a translucent status bar.
     */
    private val dp28px = 4.dpToPx() + (if (AnimHelper.isStatusBarTranslucent()) 24.dpToPx() else 0)
    private val dp32px = viewDpToPx(32)
    /**
     * Maps top padding to side width: setViewWidth multiplies (top + dp48px) by this, so a top of
     * dp48px yields dp16px + dp4px and a top of -dp48px yields 0.
     */
    private val scalePTdivPL = ((dp16px + dp4px).toFloat()) / dp48px / 2
    private val isPad = App.getInstance().isTablet
    private var mLastY = 0f
    /**
     * Scratch array returned by getLocation; only index 1 is rewritten there, holding the
     * ViewPager's translationY.
     */
    private val mLocation = intArrayOf(0, 0)
    /**
     * When true, the grandparent ViewPager is told not to intercept, which blocks horizontal
     * paging; ifNeedBidParent sets it whenever paddingTop is more than 1dp away from dp48px.
     */
    private var needBidParentInterceptEvent = false
    /**
     * Filled by findClickableView; ifPerformClick walks it to click views by hand on devices
     * needing touch compatibility.
     */
    private val clickableViewList = mutableListOf<View>()
    /**
     * Time and raw screen position of the last ACTION_DOWN, compared with view bounds in
     * ifPerformClick; a time of 0 disables the manual click.
     */
    private var touchDownTime = 0L
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * GestureDetectorCompat
     */
    private lateinit var mDetector: GestureDetectorCompat

    /**
     * 符合拖动的最小距离
     */
    private var mTouchSlop = 0

    /**
     * Pointer whose Y drives the drag; -1 means none, and ACTION_MOVE handling then returns
     * without intercepting.
     */
    private var mActivePointerId = -1
    /**
     * Y at gesture start plus the ViewPager translation, so movement of the pager itself is not
     * read as finger movement; the slop test measures from here.
     */
    private var mInitialMotionY = 0f
    /**
     * Set once vertical movement passes the slop; while true, onInterceptTouchEvent takes every
     * further move and onFling starts a fling.
     */
    private var mIsBeingVDrag = false
    private lateinit var mScroller: Scroller
    /**
     * True from onFling until the tick of mRunnable that finds the scroller finished; while set,
     * ACTION_UP leaves settling to mRunnable.
     */
    private var isFling = false
    /**
     * Last Scroller Y seen by mRunnable, so each tick passes on only the change since the previous
     * tick.
     */
    private var lastYofScroller = 0
    /**
     * Padding settle animation from onEventUp, cancelled on ACTION_DOWN so the finger takes over
     * mid-animation.
     */
    private var animator: Animator? = null

    /**
     * Activity dimming view whose alpha setWindowBackground ties to the pager translation.
     */
    private var mActivityBackground: View? = null

    private var mToolbar: View? = null

    /**
     * Side views that setForbidViewWidth sizes to the ViewPager's side padding.
     */
    private var mForbidLeftView: View? = null

    private var mForbidRightView: View? = null

    /**
     * Fling range limit in pixels on either side of the fling start.
     */
    private var mScreenWidth = 0

    /**
     * Returns mLocation with its Y slot replaced by the current ViewPager translationY; adding it
     * to an event Y gives a coordinate that does not shift as the pager moves under the finger.
     * Requires mViewPager to be set.
     */
    private fun getLocation(): IntArray {
        mLocation[1] = mViewPager!!.translationY.toInt()
        return mLocation
    }

    /**
     * Clamps the ViewPager side padding into 0..dp16px after truncating the float; for example
     * 30.7 gives 30 when dp16px is above 30, and -3 gives 0.
     */
    private fun getParentPaddingLeft(parentPaddingLeft: Float): Int {
        val iParentPaddingLeft = parentPaddingLeft.toInt()
        val minPadding = iParentPaddingLeft.coerceAtMost(dp16px)
        return minPadding.coerceAtLeast(0)
    }

    /**
     * Screen rectangle of a view from getLocationOnScreen plus its measured size, matching the raw
     * coordinates stored on ACTION_DOWN.
     */
    private fun getViewBound(view: View): RectF {
        val Is = intArrayOf(0, 0)
        view.getLocationOnScreen(Is)
        val startX = Is[0]
        return RectF(
            startX.toFloat(), Is[1].toFloat(), (startX + view.measuredWidth).toFloat(),
            (Is[1] + view.measuredHeight).toFloat()
        )
    }

    /**
     * Recomputes needBidParentInterceptEvent from paddingTop with a 1dp tolerance, so it is false
     * only when the card is fully expanded, then refreshes the toolbar state.
     */
    private fun ifNeedBidParent() {
        needBidParentInterceptEvent = abs(paddingTop - dp48px) > viewDpToPx(1)
        showOrHidToolbar()
    }

    /**
     * Clicks by hand only when touch compatibility is needed and the press lasted under 400 ms.
     * Both onInterceptTouchEvent and onTouchEvent call this on ACTION_UP, so touchDownTime is
     * cleared afterwards: at 0 the elapsed time is far above 400, and the second call does
     * nothing.
     */
    private fun ifPerformClick() {
        if (AnimHelper.needsTouchCompat() && System.currentTimeMillis() - touchDownTime < 400) {
            if (clickableViewList.isNotEmpty()) {
                // only the first enabled view under the touch point is clicked
                for (view in clickableViewList) {
                    if (view != null && view.isEnabled) {
                        if (getViewBound(view).contains(touchDownX, touchDownY)) {
                            view.performClick()
                            break
                        }
                    }
                }
            }
            touchDownTime = 0L
        }
    }

    lateinit var mRunnable: Runnable

    lateinit var mChildView: NestedScrollView

    lateinit var mBottomSpace: View

    lateinit var mCloseView: View

    lateinit var mShareView: View

    private var mActivityBack: View? = null

    private var mActivityShare: View? = null

    /**
     * Each tick moves the layout by the Scroller's change in Y through startScroll, the same path
     * a finger drag takes, and reposts itself after 50 ms until the fling ends, then settles
     * through onEventUp.
     */
    private fun initRunnable() {
        mRunnable = Runnable {
            if (mScroller.computeScrollOffset()) {
                startScroll(0, mScroller.currY - lastYofScroller)
                lastYofScroller = mScroller.currY
            }
            if (isFling) {
                if (mScroller.isFinished) {
                    isFling = false
                    onEventUp()
                } else {
                    postDelayed(mRunnable, 50)
                }
            }
        }
    }

    /**
     * Depth-first collection of views with click listeners, skipping rl_content and tv_start_plan;
     * a clickable ViewGroup is added as one entry and its children are not searched.
     */
    private fun internalFindClickableView(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child != null && child.hasOnClickListeners() && child.id != R.id.rl_content && child.id != R.id.tv_start_plan) {
                clickableViewList.add(child)
            } else if (child is ViewGroup) {
                internalFindClickableView(child)
            }
        }
    }

    /**
     * An empty scroll view counts as at the bottom; otherwise the bottom is reached when scrollY
     * is at least content height minus viewport height, e.g. content 2400 and viewport 1600 need
     * scrollY of 800 or more.
     */
    private fun isNestedScrollViewToBottom() : Boolean {
        if (mChildView.childCount == 0) {
            return true
        }
        val contentHeight = mChildView.getChildAt(0).height
        return mChildView.scrollY >= contentHeight - mChildView.measuredHeight
    }

    private fun isNestedScrollViewToTop() : Boolean {
        return mChildView.scrollY <= 0
    }

    /**
     * Settles the card after release. The when picks the first match, so a pulled-down ViewPager
     * wins over padding: beyond 96dp the activity is closed via onBackPressed, otherwise the pager
     * springs back to 0 while the background alpha follows. A paddingTop strictly between 0 and
     * dp48px animates to dp48px (expanded); one from 0 down to -dp48px + 1 animates to -dp48px
     * (collapsed), so 0 collapses. Exactly dp48px or -dp48px starts nothing.
     */
    private fun onEventUp() {
        when {
            mViewPager!!.translationY > 0 -> {
                if (mViewPager!!.translationY > viewDpToPx(96)) {
                    (context as Activity).onBackPressed()
                } else {
                    val animator = mViewPager!!.animate().translationY(0f).setDuration(350)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        animator.setUpdateListener {
                            setWindowBackground()
                        }
                    }
                    animator.start()
                }
            }
            paddingTop in 1 until dp48px -> {
                animator = ValueAnimator.ofInt(paddingTop, dp48px).setDuration(200).apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener {
                        paddingChange(paddingLeft, it.animatedValue as Int, paddingRight, paddingBottom)
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            ifNeedBidParent()
                            // Expanded: the ViewPager may intercept again and page horizontally.
                            mViewPager!!.requestDisallowInterceptTouchEvent(false)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            ifNeedBidParent()
                        }

                        override fun onAnimationStart(animation: Animator) {
                            // Keeps paging blocked for the whole animation.
                            needBidParentInterceptEvent = true
                        }
                    })
                }
                animator?.start()

            }
            paddingTop in 0 downTo (-dp48px + 1) -> {
                animator = ValueAnimator.ofInt(paddingTop, -dp48px).setDuration(200).apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    addUpdateListener {
                        paddingChange(paddingLeft, it.animatedValue as Int, paddingRight, paddingBottom)
                    }
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            ifNeedBidParent()
                            // Collapsed: the ViewPager is kept from intercepting.
                            mViewPager!!.requestDisallowInterceptTouchEvent(true)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            ifNeedBidParent()
                        }

                        override fun onAnimationStart(animation: Animator) {
                            needBidParentInterceptEvent = true
                        }
                    })
                }
                animator?.start()
            }
            // Beyond the collapsed bound nothing animates, and paging stays blocked.
            paddingTop < -dp48px -> {
                needBidParentInterceptEvent = true
            }
        }

        // Also runs right after an animation starts, so the flag reflects the starting padding
        // until the end callback recomputes it.
        ifNeedBidParent()
        mInitialMotionY = 0f
    }

    /**
     * Reports no horizontal scroll, so the ViewPager's check of its children never defers a
     * horizontal swipe to this layout.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return false
    }

    /**
     * Handles a non-primary pointer lifting; the pointer index comes from bits 8-15 of the action.
     * If the lifted pointer was the active one, the other of the first two pointers takes over and
     * both start Y values are rebased to it, so the next delta does not jump.
     */
    private fun onSecondaryPointerUp(ev: MotionEvent) {
        val pointerIndex = ev.action and 0xff00 shr 8
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            val parentLocation = getLocation()
            mInitialMotionY = ev.getY(newPointerIndex) + parentLocation[1]
            mLastY = mInitialMotionY
            mActivePointerId = ev.getPointerId(newPointerIndex)
        }
    }

    /**
     * Single entry point for top padding changes: sets the padding, then moves the close and share
     * icons and reflows the side widths to match the new top.
     */
    private fun paddingChange(left: Int, top: Int, right: Int, bottom: Int) {
        setPadding(left, top, left, bottom)
        setCloseViewPosition(top)
        setViewWidth(top)
    }

    /**
     * On phones, at each ACTION_DOWN, grows v_bottom_space so content shorter than the screen plus
     * the share margin can still scroll. Example: screen 2000, margin 500 and content 1200 give a
     * delta of -1300, so the space becomes 1300 px tall unless it is already taller; it only ever
     * grows.
     */
    private fun setBottomSpaceViewHeight() {
        val screenHeight = context.getActivityScreenHeightOrZero()
        val mShareBottomMargin = (context.getRealScreenWidth() - viewDpToPx(32)) / 2 + viewDpToPx(16)
        val contentHeight = mChildView.getChildAt(0).height
        val delta = contentHeight - mShareBottomMargin - screenHeight
        if (delta < 0 && -delta > mBottomSpace.height) {
            val view = mChildView.findViewById<View>(R.id.v_bottom_space)
            view.layoutParams = view.layoutParams.apply {
                height = -delta
            }
        }
    }

    /**
     * Below dp28px the icons are pushed down by the shortfall so they stay dp28px from the top as
     * the card collapses; for a top of -dp48px the offset is dp28px + dp48px.
     */
    private fun setCloseViewPosition(top: Int) {
        if (top < dp28px) {
            mCloseView.translationY = (dp28px - top).toFloat()
            mShareView.translationY = (dp28px - top).toFloat()
        } else {
            mCloseView.translationY = 0f
            mShareView.translationY = 0f
        }
    }

    /**
     * Requires both forbid views, which are found only when the context is a PlanDetailActivity.
     */
    private fun setForbidViewWidth(width: Int) {
        mForbidLeftView!!.layoutParams = mForbidLeftView!!.layoutParams.apply {
            this.width = width
        }
        mForbidRightView!!.layoutParams = mForbidRightView!!.layoutParams.apply {
            this.width = width
        }
    }

    /**
     * Splits the width from scalePTdivPL between this layout's side padding and the ViewPager's.
     * Above dp4px, this layout keeps dp4px and the rest, clamped to 0..dp16px, goes to the pager;
     * at or below it, the pager gets none and this layout takes it all. At a top of dp48px the
     * pager gets dp16px; at -dp48px everything is 0.
     */
    private fun setViewWidth(top: Int) {
        val tempWidth = ((top + dp48px) * scalePTdivPL).toInt()
        // A width near zero means fully collapsed, so paging is blocked at once.
        if (abs(tempWidth) < viewDpToPx(1)) {
            parent?.parent?.requestDisallowInterceptTouchEvent(true)
            needBidParentInterceptEvent = true
        }
        if (tempWidth > dp4px) {
            if (paddingLeft != dp4px) {
                setPadding(dp4px, top, dp4px, paddingBottom)
            }
            val parentPadding = getParentPaddingLeft((tempWidth - dp4px).toFloat())
            mViewPager!!.setPadding(parentPadding, 0, parentPadding, 0)
        } else {
            if (mViewPager!!.paddingLeft != 0) {
                mViewPager!!.setPadding(0, 0, 0, 0)
            }
            setPadding(tempWidth, this.paddingTop, tempWidth, this.paddingBottom)
        }
        // The forbid views mirror the pager's side gutter.
        setForbidViewWidth(mViewPager!!.paddingLeft)
    }

    /**
     * Dims the activity background with the pull-down: alpha 0.5 at rest, falling linearly to 0.2
     * at 96dp, e.g. 48dp gives 0.5 - 0.15 = 0.35; beyond 96dp it stays 0.2.
     */
    private fun setWindowBackground() {
        val alpha =
            if (mViewPager!!.translationY == 0f) {
                0.5f
            } else if (mViewPager!!.translationY < viewDpToPx(96)) {
                (0.5 - 0.3 * mViewPager!!.translationY / viewDpToPx(96)).toFloat()
            } else {
                0.2f
            }
        mActivityBackground?.alpha = alpha
    }

    /**
     * Runs on phones only, and only when the activity's back and share views exist. Once the
     * content has scrolled dp32px, the card icons give way to the activity icons and the toolbar
     * slides in. Below that, the toolbar slides up out of view and the icons swap back when the
     * slide ends. The ±1 px windows start each slide only from the fully hidden or fully shown
     * position, so repeated calls during a drag do not restart it.
     */
    private fun showOrHidToolbar() {
        if ((!isPad) && mActivityBack != null && mActivityShare != null) {
            if (mChildView.scrollY >= dp32px) {
                mCloseView.alpha = 0f
                mCloseView.b()
                mShareView.alpha = 0f
                mShareView.b()
                mActivityBack!!.alpha = 1f
                mActivityBack!!.g()
                mActivityShare!!.alpha = 1f
                mActivityShare!!.g()
                if ((-mToolbar!!.height - 1) <= mToolbar!!.translationY.toInt() && mToolbar!!.translationY.toInt() < (-mToolbar!!.height + 1)) {
                    mToolbar!!.animate().cancel()
                    mToolbar!!.animate().translationY(0f).setDuration(200).start()
                }
            } else {
                if (-1 <= mToolbar!!.translationY.toInt() && mToolbar!!.translationY.toInt() < 1) {
                    mToolbar!!.animate().cancel()
                    mToolbar!!.animate()
                        .translationY(-mToolbar!!.height.toFloat())
                        .setDuration(200)
                        .withEndAction {
                            mCloseView.alpha = 1f
                            mCloseView.g()
                            mShareView.alpha = 1f
                            mShareView.g()
                            mActivityBack!!.alpha = 0f
                            mActivityBack!!.b()
                            mActivityShare!!.alpha = 0f
                            mActivityShare!!.b()
                        }.start()
                }
            }
        }
    }

    /**
     * Applies one drag step; a positive distanceY means the finger moved down. Down: content not
     * at its top scrolls back first; at the top, phones first raise paddingTop to dp48px and then
     * translate the ViewPager to drag the screen away, while tablets translate at once. Up: a
     * translated pager returns toward 0 and is clamped there, then phones lower paddingTop to
     * -dp48px before the content scrolls. Example: paddingTop of dp48px - 10 with distanceY 30
     * gives dp48px + 20, clamped to dp48px.
     */
    private fun startScroll(distanceX: Int, distanceY: Int) {
        val parentPaddingTop = paddingTop
        val parentPaddingLeft = this.mViewPager!!.paddingLeft
        val layoutPaddingLeft = paddingLeft
        // A mostly vertical step stops the pager from paging.
        if (abs(distanceY) > abs(distanceX)) {
            this.mViewPager!!.requestDisallowInterceptTouchEvent(true)
        }

        // parent?.parent is the same ViewPager; with no pager padding the card is collapsed, so
        // paging is blocked even for a mostly horizontal step.
        if (parentPaddingLeft == 0) {
            parent?.parent?.requestDisallowInterceptTouchEvent(true)
        }
        if (distanceY > 0) {
            if (isPad) {
                if (mChildView.scrollY <= 0) {
                    this.mViewPager!!.translationY += distanceY
                    // Under 360dp of translation any running fling is stopped, so momentum does
                    // not keep pulling the screen down; mRunnable then sees the scroller finished
                    // and settles.
                    if (this.mViewPager!!.translationY < viewDpToPx(360)) {
                        this.mScroller.forceFinished(true)
                    }
                    setWindowBackground()
                } else {
                    mChildView.scrollBy(0, -distanceY)
                }
            } else {
                if (mChildView.scrollY <= 0) {
                    if (parentPaddingTop < dp48px) {
                        val tempPadding = parentPaddingTop + distanceY
                        paddingChange(
                            layoutPaddingLeft, if (tempPadding > dp48px) dp48px else tempPadding,
                            layoutPaddingLeft, paddingBottom
                        )
                    } else {
                        this.mViewPager!!.translationY += distanceY
                        if (this.mViewPager!!.translationY < viewDpToPx(360)) {
                            this.mScroller.forceFinished(true)
                        }
                        setWindowBackground()
                    }
                } else {
                    mChildView.scrollBy(0, -distanceY)
                }
                showOrHidToolbar()
            }
        } else {
            if (isPad) {
                if (this.mViewPager!!.translationY > 0) {
                    this.mViewPager!!.translationY += distanceY
                    if (this.mViewPager!!.translationY < 0) {
                        this.mViewPager!!.translationY = 0f
                    }
                } else {
                    mChildView.scrollBy(0, -distanceY)
                }
            } else {
                if (parentPaddingTop > -dp48px) {
                    if (this.mViewPager!!.translationY > 0) {
                        this.mViewPager!!.translationY += distanceY
                        if (this.mViewPager!!.translationY < 0) {
                            this.mViewPager!!.translationY = 0f
                        }
                    } else {
                        val tempPadding = parentPaddingTop + distanceY
                        paddingChange(
                            layoutPaddingLeft,
                            if (tempPadding <= -dp48px) -dp48px else tempPadding,
                            layoutPaddingLeft,
                            paddingBottom
                        )
                    }
                } else {
                    mChildView.scrollBy(0, -distanceY)
                }
                showOrHidToolbar()
            }
        }
    }

    /**
     * Call after the children and their click listeners are in place; each call appends to
     * clickableViewList.
     */
    fun findClickableView() {
        internalFindClickableView(this)
    }

    /**
     * Touch slop is doubled on devices needing touch compatibility, so taps are less often taken
     * as drags. Activity views are looked up only for a PlanDetailActivity context and stay null
     * otherwise.
     */
    init {
        mDetector = GestureDetectorCompat(context, this)
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        if (AnimHelper.needsTouchCompat()) {
            mTouchSlop *= 2
        }

        mScroller = Scroller(context)
        initRunnable()

        if (context is PlanDetailActivity) {
            mActivityBackground = (context as Activity).findViewById(R.id.mWindowBackground)
            mToolbar = (context as AppCompatActivity).findViewById(R.id.mToolBar)
            mForbidLeftView = (context as AppCompatActivity).findViewById(R.id.mForbidLeft)
            mForbidRightView = (context as AppCompatActivity).findViewById(R.id.mForbidRight)
            mScreenWidth = (context as Activity).getRealScreenHeight()
            mActivityBack = (context as AppCompatActivity).findViewById(R.id.mBack)
            mActivityShare = (context as AppCompatActivity).findViewById(R.id.mShareActivity)
        }
    }

    /**
     * Takes the grandparent as mViewPager only if it is a ViewPager.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        parent?.parent?.let {
            if (it is ViewPager) {
                mViewPager = it
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mChildView = findViewById(R.id.nsv_scroll_view)
        mBottomSpace = findViewById(R.id.v_bottom_space)
        mCloseView = findViewById(R.id.iv_back)
        mShareView = findViewById(R.id.iv_share)
    }

    /**
     * Returning true lets the detector go on to report scroll and fling for this gesture; stopping
     * the Scroller ends any fling still running.
     */
    override fun onDown(e: MotionEvent): Boolean {
        mInitialMotionY = e.y + getLocation()[1]
        mLastY = e.y + getLocation()[1]
        mActivePointerId = e.getPointerId(0)
        mScroller.forceFinished(true)
        return true
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }

    /**
     * Uses the detector only as a trigger: the vertical step is measured from the active pointer
     * against mLastY in the pager-stable frame, not taken from distanceY, and nothing moves until
     * the slop is passed. The horizontal distance is negated to match the sign of the vertical
     * step.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        try {
            val pointerIndexMove = e2.findPointerIndex(mActivePointerId)
            if (pointerIndexMove == -1) {
                return false
            }

            val y = e2.getY(pointerIndexMove) + getLocation()[1]
            if (abs(y - mInitialMotionY) > mTouchSlop) {
                mIsBeingVDrag = true
                startScroll((-distanceX).toInt(), (y - mLastY).toInt())
                mLastY = y
                return true
            }
        } catch (ignore: Exception) {

        }
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    /**
     * Starts the fling from Int.MAX_VALUE / 2 so it can run either way with no clamp at zero and
     * no overflow, bounded by mScreenWidth pixels on each side; mRunnable turns its positions into
     * steps.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (mIsBeingVDrag) {
            mScroller.forceFinished(true)
            lastYofScroller = Int.MAX_VALUE / 2
            mScroller.fling(
                0, lastYofScroller, 0, velocityY.toInt(),
                0, 0, lastYofScroller - mScreenWidth, lastYofScroller + mScreenWidth
            )
            isFling = true
            postDelayed(mRunnable, 50)
            return true
        }
        return false
    }

    /**
     * Watches touches bound for children. DOWN resets drag state and stops flings, MOVE intercepts
     * once vertical travel passes the slop, and UP and CANCEL clear the pointer and may click by
     * hand. Other events are also fed to the detector, so it has seen the DOWN before this layout
     * takes over.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (mViewPager == null) {
            return false
        }

        var shouldIntercept = false
        val action = ev.action and MotionEvent.ACTION_MASK

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mIsBeingVDrag = false
                mScroller.forceFinished(true)
                mInitialMotionY = ev.y + getLocation()[1]
                mLastY = mInitialMotionY
                mActivePointerId = ev.getPointerId(0)
                touchDownX = ev.rawX
                touchDownY = ev.rawY
                touchDownTime = System.currentTimeMillis()
                // On phones the bottom space is sized before any drag starts.
                if (!isPad) {
                    setBottomSpaceViewHeight()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsBeingVDrag) {
                    return true
                }

                val pointerId = mActivePointerId
                if (pointerId == -1) {
                    return false
                }

                val pointerIndexMove = ev.findPointerIndex(pointerId)

                if (pointerIndexMove == -1) {
                    return false
                }

                if (abs(ev.getY(pointerIndexMove) + getLocation()[1] - mInitialMotionY) > mTouchSlop) {
                    shouldIntercept = true
                    mIsBeingVDrag = true
                } else {
                    mIsBeingVDrag = false
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                onSecondaryPointerUp(ev)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsBeingVDrag = false
                mActivePointerId = -1
                ifPerformClick()
                return false
            }
        }

        mDetector.onTouchEvent(ev)

        // On phones each intercept pass re-sends the paging block flag to the ViewPager.
        if (!isPad) {
            parent.parent.requestDisallowInterceptTouchEvent(needBidParentInterceptEvent)
        }
        return shouldIntercept
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        getLocationOnScreen(mLocation)
    }

    /**
     * Handles the drag once intercepted, always returning true to keep receiving the event stream.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mViewPager == null) {
            return false
        }

        val action = event.action and MotionEvent.ACTION_MASK

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mInitialMotionY = event.y + getLocation()[1]
                mLastY = mInitialMotionY
                mActivePointerId = event.getPointerId(0)
                // Cancels settle animations so a touch catches the card where it is.
                animator?.cancel()
                mViewPager!!.animate().cancel()
                touchDownX = event.rawX
                touchDownY = event.rawY
                touchDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {

            }
            // A new finger takes over as the active pointer, with both Y values rebased to it.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val indexPointDown = event.actionIndex
                mInitialMotionY = event.getY(indexPointDown) + getLocation()[1]
                mLastY = mInitialMotionY
                mActivePointerId = event.getPointerId(indexPointDown)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                onSecondaryPointerUp(event)
                mInitialMotionY =
                    event.getY(event.findPointerIndex(mActivePointerId)) + getLocation()[1]
                mLastY = mInitialMotionY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mActivePointerId = -1
                mLastY = getLocation()[1].toFloat()
                ifPerformClick()
                // The detector sees UP before settling, so onFling can set isFling and defer
                // onEventUp to mRunnable.
                mDetector.onTouchEvent(event)
                if (!isFling) {
                    onEventUp()
                }
                return true
            }
        }

        mDetector.onTouchEvent(event)
        return true
    }

    /**
     * Always forwards false, so children such as the NestedScrollView cannot stop this layout or
     * its ancestors from intercepting; direct calls on parent.parent bypass this override.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        super.requestDisallowInterceptTouchEvent(false)
    }
}
