/*
 * Shows plan details in one of two modes: a single plan whose fragment is added straight onto the
 * content view, or a ViewPager of PlanDetailFragment pages built from a list. The companion
 * launchers put named extras that the delegated properties are keyed by. In pager mode, onCreate
 * sets up the shared-element transition, and initViews builds the pager and registers a one-shot
 * pre-draw listener. That listener plays either a grow-from-thumbnail animation on phones or a
 * slide-up on pads. showContent then raises view model flags. SharedTransitionState.planIndex,
 * kept current by onPageChanged, links the selected page to the shared-element mapping and
 * rotation scrolling. Back navigation ends in finishWithResult.
 */
package org.zalrivan.morningdew.plan

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import cn.callarel.nightmodel.NightModelManager

import com.blankj.utilcode.util.hide as b
import com.blankj.utilcode.util.setTopMargin as e
import com.blankj.utilcode.util.BarUtils
import com.github.alrabex.jetpack.arguments.ArgumentDelegate as c_2

import org.zalrivan.morningdew.util.IntentHelper

import org.zalrivan.morningdew.annotation.NightModeAware

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.base.ViewPagerAdapter
import org.zalrivan.morningdew.entity.ViewInfo
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getStatusBarHeightFromContext
import org.zalrivan.morningdew.ext.getScreenHeight
import org.zalrivan.morningdew.ext.getScreenWidth
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.ext.hasDisplayCutout
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.isNotNullOrEmpty
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.view.ThumbnailImageView
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.lorsavan.screenadapt.adapt.ViewWidthAdapt

import plandata.PlanDataHelper

import com.jaeger.library.StatusBarUtil

import app.plan.transition.SharedTransitionState

import ui.ViewPagerSyncListener
import ui.util.dpToPx
import ui.util.pxToDp
import ui.util.setOnClick

@NightModeAware
class PlanDetailActivity: BaseActivity() {

    /**
     * Each key string here matches an extra name written by startForResult or startSinglePlan, so
     * renaming one side alone breaks the lookup.
     */
    private var planList: ArrayList<Plan> by c_2(ArrayList::class.java, null, this, "planList", null)
    private var currentPlanPosition: Int by c_2(Int::class.javaObjectType, null, this, "currentPlanPosition", null)
    private var viewInfo: ViewInfo by c_2(ViewInfo::class.java, null, this, "viewInfo", null)
    private var singlePlan: Plan by c_2(Plan::class.java, null, this, "singlePlan", null)
    /**
     * Both launchers pass this extra explicitly: startSinglePlan sends true and startForResult
     * sends false.
     */
    private var isSinglePlan: Boolean by c_2(Boolean::class.javaObjectType, null, this, "isSinglePlan", true)
    /**
     * Used only in single mode, and only when the plan goes to PlanDetailFragment (planStatus
     * other than 2).
     */
    private var canShowDeleteDialog: Boolean by c_2(Boolean::class.javaObjectType, null, this, "canShowDeleteDialog", true)
    private val screenNoVirtualHeight by lazy { getScreenWidth() }
    /**
     * Plan of the selected page, taken from the current fragment in onPageChanged; its dynamicLink
     * decides whether the share button is enabled and whether sharePlan does anything.
     */
    private var currentPlan: Plan? = null
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    /**
     * Per-page scroll distances, assigned only for pads in pager mode by initViewPager; they stay
     * 0 otherwise, which makes onConfigurationChanged return early.
     */
    private var scrollWidth = 0
    private var scrollHeight = 0
    /**
     * Assigned first thing in initViews; observeViewModel, initPreDrawListener, showContent and
     * onPageChanged all read it, so they must run after that assignment.
     */
    lateinit var mPlanDetailViewModel: PlanDetailViewModel

    companion object FACTORY {

        /**
         * Lives in the companion, so it is shared by every instance; onBackPressed reads it and
         * resets it to false, but only on non-pad devices.
         */
        private var skipBackAnimation = false

        /**
         * Pager mode. Uses request code 998 and always sends isSinglePlan = false. When f.context is
         * null nothing starts, but overridePendingTransition still runs. context must be an
         * Activity or the cast throws ClassCastException.
         */
        fun startForResult(
            context: Context,
            f: Fragment,
            list: List<Plan>?,
            viewInfo: ViewInfo?,
            currentPlanPosition: Int,
            option: Bundle?,
        ) {
            if (option == null) {
                if (f.context != null) {
                    f.startActivityForResult(
                        IntentHelper.createIntent(
                            f.context!!,
                            PlanDetailActivity::class.java,
                            arrayOf(
                                "planList" to list,
                                "currentPlanPosition" to currentPlanPosition,
                                "viewInfo" to viewInfo,
                                "isSinglePlan" to false,
                            )
                        ),
                        998
                    )
                }
            } else {
                if (f.context != null) {
                    f.startActivityForResult(
                        IntentHelper.createIntent(
                            f.context!!,
                            PlanDetailActivity::class.java,
                            arrayOf(
                                "planList" to list,
                                "currentPlanPosition" to currentPlanPosition,
                                "viewInfo" to viewInfo,
                                "isSinglePlan" to false,
                            )
                        ),
                        998,
                        option
                    )
                }
            }
            (context as Activity).overridePendingTransition(0, 0)
        }

        /**
         * Single-plan mode. Without options the intent goes through IntentHelper.startActivity;
         * with options the same three extras are built and passed along with the bundle. Like the
         * pager launcher, it casts context to Activity to suppress the default transition.
         */
        fun startSinglePlan(context: Context, plan: Plan, option: Bundle?, canShowDeleteDialog: Boolean = true) {
            if (option == null) {
                IntentHelper.startActivity(
                    context,
                    PlanDetailActivity::class.java,
                    arrayOf(
                        "isSinglePlan" to true,
                        "singlePlan" to plan,
                        "canShowDeleteDialog" to canShowDeleteDialog,
                    )
                )
            } else {
                context.startActivity(
                    IntentHelper.createIntent(
                        context,
                        PlanDetailActivity::class.java,
                        arrayOf(
                            "isSinglePlan" to true,
                            "singlePlan" to plan,
                            "canShowDeleteDialog" to canShowDeleteDialog,
                        )
                    ), option
                )
            }
            (context as Activity).overridePendingTransition(0, 0)
        }

        /**
         * Arms the next back press to skip the exit animation on phones; see onBackPressed.
         */
        fun setSkipBackAnimation(
            skipBackAnimation: Boolean
        ) {
            PlanDetailActivity.skipBackAnimation = skipBackAnimation
        }

    }

    override fun isPhoneLayout(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_plan_detail
    }

    /**
     * On M and above, dark status-bar icons are used everywhere except night mode and pager mode
     * on tablets, where icons stay light. Below M, the alpha argument is 0xff (255) in night mode
     * and 0x33 (51) otherwise. onCreate re-runs this whenever night mode changes.
     */
    override fun setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setTranslucentForImageView(this, 0, null)
            if (isSinglePlan) {
                BarUtils.setStatusBarLightMode(window, !AppSettings.isNightMode)
            } else {
                if (App.getInstance().isTablet) {
                    BarUtils.setStatusBarLightMode(window, false)
                } else {
                    BarUtils.setStatusBarLightMode(window, !AppSettings.isNightMode)
                }
            }
        } else {
            StatusBarUtil.setTranslucentForImageView(this, if (AppSettings.isNightMode) 0xff else 0x33, null)
        }
    }

    override fun isTopInsetIgnored(): Boolean {
        return true
    }

    /**
     * The view model must exist before observeViewModel and the mode branches run.
     */
    override fun initViews() {
        mPlanDetailViewModel = ViewModelProviders.of(this).get(PlanDetailViewModel::class.java)
        observeViewModel()
        if (isSinglePlan) {
            // The fragment goes into android.R.id.content on top of the inflated layout, and this
            // white background sits behind it.
            findViewById<View>(R.id.v_bg_activity).background = ColorDrawable(Color.WHITE)
            // Status 2 opens the started-plan fragment; any other status opens the regular detail
            // fragment with the delete-dialog flag.
            val fragment = if (singlePlan.planStatus == 2) {
                PlanDetailStartedFragment.FACTORY.createInstance(singlePlan)
            } else {
                PlanDetailFragment.FACTORY.newInstance(singlePlan, true, canShowDeleteDialog)
            }
            supportFragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit()
        } else {
            initViewPager()
            // Below Lollipop there is no enter animation, so the content flags are raised at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initPreDrawListener()
            } else {
                showContent()
            }
            findViewById<View>(R.id.iv_activity_back).setOnClickListener {
                ActivityCompat.finishAfterTransition(this)
            }
            findViewById<View>(R.id.iv_activity_share).setOnClickListener {
                sharePlan()
            }
            // On pads, the side strips step the pager one page back or forward.
            if (isPad) {
                findViewById<View>(R.id.v_forbid_left).setOnClick {
                    switchPlanByOffset(-1)
                }
                findViewById<View>(R.id.v_forbid_right).setOnClick {
                    switchPlanByOffset(1)
                }
            }
        }
    }

    /**
     * Moves only when the target index stays inside planList; with three plans, currentItem 2 and
     * delta 1 gives 3, which is out of range and ignored.
     */
    private fun switchPlanByOffset(delta: Int) {
        findViewById<ViewPager>(R.id.vp_plan_detail).apply {
            if (this.currentItem + delta in 0 until planList.size) {
                setCurrentItem(this.currentItem + delta)
            }
        }
    }

    override fun onBackPressed() {
        // On phones, an armed skip flag is consumed and the default back handling runs with no
        // slide or result code.
        if (skipBackAnimation && !isPad) {
            skipBackAnimation = false
            super.onBackPressed()
        } else if (!isSinglePlan && isPad) {
            // Pad pager mode: the pager slides down until 60dp of it remains on screen, over
            // 550*500/1000 = 275 ms, and then finishes with a result.
            findViewById<ViewPager>(R.id.vp_plan_detail).animate()
                .translationY(getScreenHeight(this) - dpToPx(60).toFloat())
                .setDuration(550 * 500L / 1000)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    finishWithResult()
                }
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animator: Animator) {
                        finishWithResult()
                    }
                })
                .start()
        } else {
            finishWithResult()
        }
    }

    /**
     * Only pads in pager mode react. The per-page distance is scrollWidth in portrait and
     * scrollHeight in landscape, multiplied by the page offset from the starting position. For
     * example, 700 px per page with planIndex 3 and currentPlanPosition 1 gives 1400 px. An offset
     * of 0 returns early.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isPad && !isSinglePlan) {
            var scroll = scrollWidth
            if (App.getInstance().isLandscape) {
                scroll = scrollHeight
            }
            scroll *= SharedTransitionState.planIndex - currentPlanPosition
            if (scroll == 0) {
                return
            }
            // The 400 ms delay lets the pager finish its new layout before the scroll offset is
            // restored.
            findViewById<ViewPager>(R.id.vp_plan_detail).postDelayed({
                findViewById<ViewPager>(R.id.vp_plan_detail).scrollTo(scroll, 0)
            }, 400L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The postponement happens only on first creation, so a recreated activity does not wait
        // for an enter transition.
        if (!isSinglePlan) {
            setupSharedElementTransition()
            if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                postponeEnterTransition()
            }
        }
        // Posted so that it runs after the toolbar has been laid out and its layoutParams hold
        // real values.
        findViewById<Toolbar>(R.id.tb_activity_toolbar).post {
            if (hasDisplayCutout()) {
                val dangerHeight = getStatusBarHeightFromContext()
                // The extra height is the status-bar height beyond 24dp; a 32dp status bar gives
                // 8dp. The toolbar grows by that amount, is padded down by the full status-bar
                // height and shifted up by the extra.
                val navigationBarHeight = dangerHeight - dpToPx(24)
                val toolbar = findViewById<Toolbar>(R.id.tb_activity_toolbar)
                val toolbarHeight = resources.getDimension(R.dimen.toolbar_height)
                val toolbarParams = toolbar.layoutParams
                toolbarParams.height = (toolbarHeight + navigationBarHeight.toFloat()).toInt()
                toolbar.layoutParams = toolbarParams
                findViewById<Toolbar>(R.id.tb_activity_toolbar).setPadding(0, dangerHeight, 0, 0)
                findViewById<Toolbar>(R.id.tb_activity_toolbar).translationY -= navigationBarHeight
                findViewById<ImageView>(R.id.iv_activity_back).e(dangerHeight)
                findViewById<ImageView>(R.id.iv_activity_share).e(dangerHeight)
                findViewById<ThumbnailImageView>(R.id.iv_fake_image).let {
                    val lp = it.layoutParams as ViewGroup.MarginLayoutParams
                    // The fake image is pushed down by the same extra amount so it stays aligned
                    // with the enlarged toolbar.
                    lp.topMargin += navigationBarHeight
                    it.layoutParams = lp
                }
            }
        }
        // Keeps the status-bar icon colour in step with night-mode switches while the activity is
        // open.
        NightModelManager.observe(this) { setupStatusBar() }
    }

    private fun initPreDrawListener() {
        val backgroundContainer = findViewById<View>(R.id.vp_plan_detail)
        // Pads show the plan image before the slide-in. Phones wait for showContent at the end of
        // the fade.
        if (isPad) {
            mPlanDetailViewModel.showPlanImage.value = true
        }
        backgroundContainer.viewTreeObserver.apply {
            addOnPreDrawListener(PlanEnterPreDrawListener(backgroundContainer, this@PlanDetailActivity))
        }
    }

    private fun initViewPager() {
        findViewById<ViewPager>(R.id.vp_plan_detail).apply {
            // The page limit equals the list size, so every page stays alive. needInitData is true
            // only for the two neighbours of the start page; with currentPlanPosition 2, only
            // indexes 1 and 3 get true.
            offscreenPageLimit = planList.size
            val adapter = ViewPagerAdapter(supportFragmentManager)
            planList.forEachIndexed { i, plan ->
                adapter.addFragment(
                    PlanDetailFragment.FACTORY.newInstance(
                        plan = plan,
                        needInitData = i == currentPlanPosition - 1 || i == currentPlanPosition + 1
                    )
                )
            }
            this.adapter = adapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Do nothing
                }

                override fun onPageSelected(position: Int) {
                    onPageChanged(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Do nothing
                }
            })

            if(isPad) {
                // Side padding is 17.5% of the longer screen side, so 2000 px gives 350 px.
                // scrollWidth is the shorter side minus 48dp. scrollHeight is the longer side
                // minus both paddings: 2000 - 700 = 1300.
                val paddingStart = (getScreenMaxSize(this@PlanDetailActivity) * 0.175).toInt()
                val screenAdapt = ScreenAdapt().adaptPaddings(this@apply, 24, pxToDp(paddingStart))
                screenAdapt.addAdapter(
                    ViewWidthAdapt(this@PlanDetailActivity.findViewById<View>(R.id.v_forbid_left), 24, pxToDp(paddingStart))
                )
                screenAdapt.addAdapter(
                    ViewWidthAdapt(this@PlanDetailActivity.findViewById<View>(R.id.v_forbid_right), 24, pxToDp(paddingStart))
                )
                setScreenAdapt(screenAdapt)
                scrollWidth = getScreenMinSize(this@PlanDetailActivity) - dpToPx(48)
                scrollHeight = getScreenMaxSize(this@PlanDetailActivity) - 2 * paddingStart
                // setting currentItem to 0 on a new pager selects no page, so the start page is set up here too
                onPageChanged(currentPlanPosition)
            } else {
                onPageChanged(currentPlanPosition)
            }

            // Set after onPageChanged, which has already recorded the start index in
            // SharedTransitionState.
            currentItem = currentPlanPosition
            addOnLayoutChangeListener(ViewPagerSyncListener(this))
        }
    }

    private fun observeViewModel() {
        // A null plan is ignored. Otherwise the pager drops off the bottom over 200 ms, and then
        // the started-plan fragment for that plan replaces the content.
        mPlanDetailViewModel.dismissViewPager.observe(this) {
            it ?: return@observe
            findViewById<ViewPager>(R.id.vp_plan_detail).animate()
                .translationY(getScreenHeight(this).toFloat())
                .setDuration(200)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    findViewById<ViewPager>(R.id.vp_plan_detail).b()
                    replaceFragmentIfActivity(
                        PlanDetailStartedFragment.FACTORY.createInstance(it)
                    )
                }
                .start()
        }
        // Applied only when the shared plan has the same id as the selected page's plan; its link
        // is copied over and the share button is re-evaluated.
        mPlanDetailViewModel.planCanShare.observe(this) {
            currentPlan?.let { plan ->
                if (plan.id == it.id) {
                    plan.dynamicLink = it.dynamicLink
                    findViewById<ImageView>(R.id.iv_activity_share).isEnabled = currentPlan?.dynamicLink.isNotNullOrEmpty()
                }
            }
        }
    }

    /**
     * Removes itself before acting, so the enter animation runs once even if more frames are
     * drawn. It returns true so the current frame still draws, with the pager now at its animated
     * starting values. It is a nested class, so it holds the activity explicitly.
     */
    class PlanEnterPreDrawListener(
        private val view: View,
        private val activity: PlanDetailActivity
    ) : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            view.viewTreeObserver.removeOnPreDrawListener(this)

            if (activity.isPad) {
                activity.animateSlideIn(view)
            } else {
                activity.playEnterAnimation()
            }
            return true
        }
    }

    /**
     * The pager starts at the thumbnail's size and position and grows to full size. With a 300
     * px-wide thumbnail and a 1000 px pager, scaleX starts at 0.3. The x offset is the thumbnail's
     * x minus the 16dp margin plus half the size difference (-350 here), which re-centres the
     * scaled pager over the thumbnail.
     */
    private fun playEnterAnimation() {
        val planView = findViewById<ViewPager>(R.id.vp_plan_detail)
        val scaleX = viewInfo.width.toFloat() / planView.width
        val scaleY = viewInfo.height.toFloat() / planView.height
        val translationX = viewInfo.xLocation - resources.getDimension(R.dimen.margin_16dp) + ((viewInfo.width - planView.width) / 2)
        val translationY = viewInfo.yLocation.toFloat() + ((viewInfo.height - planView.height) / 2)

        val planEnterAnim = AnimatorSet()
        val planEnterAnimItems = ArrayList<Animator>()
        planEnterAnimItems.add(ObjectAnimator.ofFloat(planView, "scaleX", scaleX, 1f))
        planEnterAnimItems.add(ObjectAnimator.ofFloat(planView, "scaleY", scaleY, 1f))
        planEnterAnimItems.add(ObjectAnimator.ofFloat(planView, "translationX", translationX, 0f))
        planEnterAnimItems.add(ObjectAnimator.ofFloat(planView, "translationY", translationY, 0f))

        planEnterAnim.playTogether(planEnterAnimItems)
        planEnterAnim.interpolator = OvershootInterpolator(0.6f)
        // The scale and move run for 600 ms. The child fade below starts 50 ms later and lasts 550
        // ms, so both end together.
        planEnterAnim.duration = 550 + 50L
        planEnterAnim.start()

        val contentsTogetherAnim = AnimatorSet()
        val contentsAnimItems = ArrayList<Animator>()
        for (i in 0 until planView.childCount) {
            findViewById<ViewPager>(R.id.vp_plan_detail).getChildAt(i).alpha = 0f
            contentsAnimItems.add(
                ObjectAnimator
                    .ofFloat(
                        findViewById<ViewPager>(R.id.vp_plan_detail).getChildAt(i),
                        "alpha",
                        0f,
                        1f
                    )
            )
        }
        contentsTogetherAnim.playTogether(contentsAnimItems)
        contentsTogetherAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                // Do nothing
            }

            // The content flags are raised only when the fade completes; a cancelled fade never
            // calls showContent.
            override fun onAnimationEnd(animation: Animator) {
                showContent()
            }

            override fun onAnimationCancel(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationStart(animator: Animator) {
                // Do nothing
            }
        })
        contentsTogetherAnim.duration = 550 + 50 - 50L
        contentsTogetherAnim.startDelay = 50
        contentsTogetherAnim.start()
    }

    /**
     * The result is always RESULT_OK. On phones, a plain finish is used when there is no plan
     * image, or when the image would land below the screen. For example, a top at 1800 px plus
     * 116dp (348 px at 3x) plus the pager's translation is past a 2000 px screen. In those cases
     * the return transition is skipped. Pads always use finishAfterTransition.
     */
    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        if (!isPad) {
            val locations = IntArray(2)
            val mImageView = findViewById<ImageView>(R.id.iv_plan_image) ?: run {
                finish()
                return
            }
            mImageView.getLocationOnScreen(locations)
            if (locations[1] + dpToPx(100 + 16) + findViewById<ViewPager>(R.id.vp_plan_detail).translationY > getScreenHeight(this)) {
                finish()
                return
            }
        }
        ActivityCompat.finishAfterTransition(this)
    }

    // For ipad
    private fun animateSlideIn(imageView: View) {
        // The pager starts shifted down so that 60dp of it shows, which matches the position
        // onBackPressed slides it back to.
        imageView.translationY = (getScreenHeight(this).toFloat() - dpToPx(60))
        imageView
            .animate()
            .translationY(0F)
            .setDuration(500)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
            }
            .start()
        // The children fade in over 450 ms after a 50 ms delay. This path never calls showContent,
        // so setPlanImageTransition is not set here; showPlanImage was already set in
        // initPreDrawListener.
        val contentsTogetherAnim = AnimatorSet()
        val contentsAnimItems = ArrayList<Animator>()
        for (i in 0 until findViewById<ViewPager>(R.id.vp_plan_detail).childCount) {
            findViewById<ViewPager>(R.id.vp_plan_detail).getChildAt(i).alpha = 0f
            contentsAnimItems.add(
                ObjectAnimator
                    .ofFloat(
                        findViewById<ViewPager>(R.id.vp_plan_detail).getChildAt(i),
                        "alpha",
                        0f,
                        1f
                    )
            )
        }
        contentsTogetherAnim.playTogether(contentsAnimItems)
        contentsTogetherAnim.duration = 450
        contentsTogetherAnim.startDelay = 50
        contentsTogetherAnim.start()
    }

    /**
     * Called at the end of the phone fade, or at once below Lollipop.
     */
    private fun showContent() {
        mPlanDetailViewModel.showPlanImage.value = true
        mPlanDetailViewModel.setPlanImageTransition.value = true
    }

    /**
     * The same transition resource is inflated separately for the enter and exit shared elements.
     */
    private fun setupSharedElementTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val transition = TransitionInflater.from(this).inflateTransition(R.transition.plan_image_shared_enter_from_plan_transition)
            window.sharedElementEnterTransition = transition
            window.sharedElementExitTransition = TransitionInflater.from(this).inflateTransition(R.transition.plan_image_shared_enter_from_plan_transition)

            setEnterSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(
                    sharedElementNames: MutableList<String>?,
                    sharedElements: MutableMap<String, View>?
                ) {
                    // Replaces the first mapped element with the plan image of the page at
                    // SharedTransitionState.planIndex, so a different page from the one opened
                    // still returns to its own image. If that fragment has no view yet, the
                    // mapping is left unchanged.
                    if (!sharedElements.isNullOrEmpty()) {
                        val currentFragment = (
                                findViewById<ViewPager>(R.id.vp_plan_detail).adapter!!
                                    .instantiateItem(
                                        findViewById<ViewPager>(R.id.vp_plan_detail),
                                        SharedTransitionState.planIndex
                                    ) as Fragment
                                ).view
                                ?: return
                        val sharedImageView = currentFragment.findViewById<View>(R.id.iv_plan_image)
                        sharedElementNames!![0] = sharedImageView.transitionName
                        sharedElements[sharedElementNames[0]] = sharedImageView
                    }
                }
            })
        }
    }

    private fun sharePlan() {
        // isClickAllowed is called only when the plan has a non-empty link, because of
        // short-circuit evaluation.
        if (currentPlan?.dynamicLink.isNotNullOrEmpty() && isClickAllowed()) {
            currentPlan?.let {
                PlanDataHelper.share(it, this)
            }
        }
    }

    private fun onPageChanged(position: Int) {
        try {
            findViewById<Toolbar>(R.id.tb_activity_toolbar).title = ""
            // This index drives the shared-element mapping and the rotation scroll in
            // onConfigurationChanged.
            SharedTransitionState.planIndex = position

            // On pads, after leaving the start page, the ids of the existing neighbours are pushed
            // to forceUpdateData. The next page's id is written last. At position 0 the previous
            // index is -1 and is skipped.
            if (position != currentPlanPosition && isPad) {
                if (position - 1 in 0 until planList.size) {
                    mPlanDetailViewModel.forceUpdateData.value = planList[position - 1].id
                }
                if (position + 1 in 0 until planList.size) {
                    mPlanDetailViewModel.forceUpdateData.value = planList[position + 1].id
                }
            }

            val currentFragment = getCurrentFragment()
            currentPlan = currentFragment?.getPlanStatus()
            findViewById<ImageView>(R.id.iv_activity_share).isEnabled = currentPlan?.dynamicLink.isNotNullOrEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the pager has no adapter yet (single mode never sets one) or when the page
     * at currentItem is not a PlanDetailFragment.
     */
    fun getCurrentFragment(): PlanDetailFragment? {
        findViewById<ViewPager>(R.id.vp_plan_detail).apply {
            if (adapter != null) {
                (this.adapter as ViewPagerAdapter).getItem(currentItem).let {
                    if (it is PlanDetailFragment) {
                        return it
                    }
                    return null
                }
            }
            return null
        }
    }

    fun setListener(listener: ViewTreeObserver.OnPreDrawListener) {
        preDrawListener = listener
    }

}
