/*
 * Shows the detail screen for a plan that has already been started, built on PlanDetailFragment.
 * initView binds the title, image, retry action and night-mode recoloring, and calls fetchData
 * when needFullScreen is set. fetchData watches the current user, and a user status of 1 triggers
 * syncPlanFromDb. That method reloads the plan and registers the live plan observer once, which
 * then feeds onPlanChanged. Content lists come from loadData, and lastStartDate decides whether
 * content dates must be rebuilt when the plan changes.
 */
package org.zalrivan.morningdew.plan

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import cn.callarel.nightmodel.NightModelManager
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.hide as b
import com.blankj.utilcode.util.visible as g
import plandata.PlanDataHelper
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.ext.GlideImageLoader
import org.zalrivan.morningdew.ext.buildMdOrLdUrl
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.isNotNullOrEmpty
import org.zalrivan.morningdew.ext.tintToolbarIcons
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.getLocalizedQuantityText
import org.zalrivan.morningdew.view.LoadingLayout
import org.zalrivan.morningdew.view.ThumbnailImageView

class PlanDetailStartedFragment : PlanDetailFragment() {
    /**
     * Start date that the current content dates were built from. onPlanChanged compares each
     * update against it, and it is refreshed in syncPlanFromDb and after every rebuild.
     */
    private var lastStartDate: Long = 0L
    /**
     * Guards the live plan subscription so it is registered only once, because syncPlanFromDb can
     * run on every user emission with status 1.
     */
    private var livePlanObserved = false

    /**
     * Returns true for every item, unknown ids included, so each click counts as consumed. The
     * settings dialog opens only when isClickAllowed passes, which blocks repeated taps from
     * stacking dialogs.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share_plan -> {
                sharePlan()
            }
            R.id.action_setting_plan -> {
                if (isClickAllowed()) {
                    PlanSettingFragment.newInstance(plan).showDialog(activity!!.supportFragmentManager)
                }
            }
            else -> {

            }
        }
        return true
    }

    /**
     * Order matters: the raw contents are stored first, productPlanContentExtList derives its list
     * from them, and only then is the adapter rebuilt.
     */
    private fun onPlanContentsLoaded(planContents: List<PlanContent>?) {
        setPlanContents(planContents as MutableList<PlanContent>)
        productPlanContentExtList()
        setupAdapter()
    }

    /**
     * Runs after a delay, so the view may be gone by then. It scrolls to the saved scrollBottom
     * and then turns title tracking back on after onConfigurationChanged turned it off.
     */
    private fun restoreScrollPosition() {
        if (view?.findViewById<NestedScrollView>(R.id.nsv_scroll_view) != null) {
            requireView().findViewById<NestedScrollView>(R.id.nsv_scroll_view)
                .scrollTo(0, scrollBottom)
            setAutoTrackTitle(true)
        }
    }

    /**
     * A null user or any status other than 1 leaves the shown plan and buttons untouched.
     */
    private fun onUserChanged(user: User?) {
        if (user?.userStatus == 1) {
            syncPlanFromDb()
            updatePlanButtons()
        }
    }

    /**
     * A null emission falls back to a direct repository lookup, and the screen closes if the plan
     * no longer exists. A deleted update shows the dialog for the currently held plan and stops
     * before anything is replaced.
     */
    private fun onPlanChanged(updatedPlan: Plan?) {
        if (updatedPlan == null) {
            val currentPlan =
                PlanRepository.instance.getPlanById(this.plan.id) ?: run {
                    goBack()
                    return
                }
            setPlan(currentPlan)
            return
        }

        if (updatedPlan.isDeleted()) {
            showPlanDeletedDialog(plan)
            return
        }
        // For example, with lastStartDate 1000 and an update carrying startDate 2000, the dates
        // and adapter are rebuilt and lastStartDate becomes 2000. With an unchanged date, only the
        // plan and buttons are refreshed.
        val refreshDate = lastStartDate != updatedPlan.startDate

        setPlan(updatedPlan)
        updatePlanButtons()
        if (refreshDate) {
            buildPlanContentExtDates()
            setupAdapter()
            lastStartDate = updatedPlan.startDate
        }
    }

    private fun onNavigationClick(view: View?) {
        goBack()
    }

    /**
     * A deleted plan stops here with the dialog. For planStatus 2, the stored contents are read at
     * once so the list has data before the live observer and server fetch report.
     */
    override fun loadData() {
        if (plan.isDeleted()) {
            showPlanDeletedDialog(plan)
            return
        }
        if (plan.planStatus == 2) {
            setPlanContents(PlanRepository.instance.getPlanContents(plan.id) as MutableList<PlanContent>)
        }
        PlanRepository.instance.getLivePlanContents(plan.id).observe(
            this@PlanDetailStartedFragment,
            { onPlanContentsLoaded(it) })
        getPlanContentFromServer()
    }

    /**
     * Runs only on API 21 and above, and uses the plan id as the image's transition name.
     */
    override fun startPostponedTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<ThumbnailImageView>(R.id.iv_plan_image).transitionName =
                plan.id
            // Map the shared element back to the plan image when leaving this screen
            activity!!.setExitSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(
                    names: MutableList<String>?,
                    sharedElements: MutableMap<String, View>?
                ) {
                    // When the framework offers shared elements, the first name and the whole map
                    // are replaced with a single entry for this plan image. The exit transition
                    // therefore always uses that image.
                    if (sharedElements != null && !sharedElements.isEmpty()) {
                        names!![0] =
                            requireView().findViewById<ThumbnailImageView>(R.id.iv_plan_image).transitionName
                        System.out.println("plan detail start share " + names[0] + " " + requireView().findViewById<ThumbnailImageView>(R.id.iv_plan_image) + " ")
                        sharedElements.clear()
                        sharedElements[names[0]] =
                            requireView().findViewById(R.id.iv_plan_image)
                    }
                }

            })
        }
    }

    /**
     * Adds the user observer after the base fetch, and each user emission may sync the plan again.
     */
    override fun fetchData() {
        super.fetchData()
        UserRepository.getInstance().getUserLiveData().observe(this@PlanDetailStartedFragment, { onUserChanged(it) })
    }

    override fun getLayoutId() = R.layout.fragment_plan_detail_started

    override fun showProgress() {
        view?.findViewById<ProgressBar>(R.id.pb_progress)?.g()
    }

    /**
     * If getPlan returns null, nothing changes and no live observer is registered. lastStartDate
     * is set here so that a later live emission with the same start date does not rebuild the
     * dates.
     */
    override fun syncPlanFromDb() {
        val updatedPlan = PlanRepository.instance.getPlan(plan.id)
        updatedPlan?.let { plan ->
            setPlan(plan)
            lastStartDate = this.plan.startDate
            if (!livePlanObserved) {
                livePlanObserved = true
                PlanRepository.instance.getLivePlan(this.plan.id).observe(
                    this@PlanDetailStartedFragment,
                    { onPlanChanged(it) })
            }
        }
    }

    /**
     * Title tracking is paused and the scroll position is restored 500 ms later, giving the new
     * layout time to settle before scrolling.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setAutoTrackTitle(false)
        requireView().findViewById<NestedScrollView>(R.id.nsv_scroll_view).postDelayed({
            restoreScrollPosition()
        }, 500)
    }

    /**
     * The menu is inflated and tinted before updateMenuState runs, because that method reads the
     * first menu item.
     */
    override fun setupToolbar() {
        requireView().findViewById<Toolbar>(R.id.tb_started_toolbar).setNavigationOnClickListener {
            onNavigationClick(it)
        }
        requireView().findViewById<Toolbar>(R.id.tb_started_toolbar)
            .inflateMenu(R.menu.menu_plan_detail)
        requireView().findViewById<Toolbar>(R.id.tb_started_toolbar).tintToolbarIcons(R.color.white)
        updateMenuState()
        requireView().findViewById<Toolbar>(R.id.tb_started_toolbar)
            .setOnMenuItemClickListener {
                handleMenuItem(it)
            }
    }

    override fun hideProgress() {
        view?.findViewById<ProgressBar>(R.id.pb_progress)?.b()
    }

    /**
     * This applies only in full-screen mode, where the first menu item is enabled only if the plan
     * has a non-empty dynamicLink.
     */
    override fun updateMenuState() {
        if (needFullScreen) {
            requireView().findViewById<Toolbar>(R.id.tb_started_toolbar).menu.getItem(0)
                ?.let { menu ->
                    menu.isEnabled =
                        plan.dynamicLink.isNotNullOrEmpty()
                }
        }
    }

    /**
     * The night-mode observer re-applies list colors, icon tint, the back icon and the status
     * color. It uses the same days-to-start rule as updatePlanButtons so both stay consistent.
     */
    override fun initView() {
        NightModelManager.observe(this, {
            requireView().findViewById<RecyclerView>(R.id.rv_plan_list).adapter?.notifyDataSetChanged()
            requireView().findViewById<Toolbar>(R.id.tb_started_toolbar).tintToolbarIcons(R.color.white)
            requireView().findViewById<Toolbar>(R.id.tb_started_toolbar).navigationIcon =
                ContextCompat.getDrawable(context!!, R.drawable.global_icon_back)
            if (PlanDataHelper.getDaysToStart(plan) >= 1) {
                requireView().findViewById<TextView>(R.id.tv_plan_status)
                    .setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.color_setting))
            } else {
                requireView().findViewById<TextView>(R.id.tv_plan_status)
                    .setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.text_text_plan_detail_title))
            }

        })
        // The shared element transition is prepared only on non-pad layouts.
        if (!mIsPad) {
            startPostponedTransition()
        }
        view!!.findViewById<TextView>(R.id.tv_plan_title).text = plan.title
        requireView().findViewById<LoadingLayout>(R.id.load_layout).setRetryClickListener {
            getPlanContentFromServer()
        }
        GlideImageLoader.loadImageFromAppWithDefault(
            plan.image.buildMdOrLdUrl(mPlanUrl),
            requireView().findViewById<ThumbnailImageView>(R.id.iv_plan_image)
        )
        mRVList = view!!.findViewById<RecyclerView>(R.id.rv_plan_list)
        // The blur background is set up only when the app reports a tablet device.
        if (App.instance().isTablet) {
            setupBlurBackground(
                requireView().findViewById(R.id.cl_content),
                requireView().findViewById(R.id.iv_blur_bg),
                requireView().findViewById(R.id.iv_blur_fg),
                requireView().findViewById(R.id.tb_started_toolbar),
                requireView().findViewById(R.id.nsv_scroll_view)
            )
        }
        // Data is fetched only in full-screen mode, which createInstance always enables.
        if (needFullScreen) {
            fetchData()
        }
    }

    /**
     * If daysToStart is 1 or more, the status shows a pluralised countdown in the setting color;
     * for example, 3 uses plural quantity 3. A value of 0 or less shows the started text in the
     * title color.
     */
    override fun updatePlanButtons() {
        val daysToStart = PlanDataHelper.getDaysToStart(plan)
        requireView().findViewById<TextView>(R.id.tv_plan_status).text =
            if (daysToStart >= 1) {
                requireView().findViewById<TextView>(R.id.tv_plan_status)
                    .setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.color_setting
                        )
                    )
                context!!.getLocalizedQuantityText(
                    R.plurals.plan_list_not_started,
                    daysToStart.toInt()
                )
            } else {
                requireView().findViewById<TextView>(R.id.tv_plan_status)
                    .setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.text_text_plan_detail_title
                        )
                    )
                getString(R.string.plans_view_mode_day_started)
            }
        // Toolbar scroll flags are adjusted only on pad layouts.
        if (mIsPad) {
            adjustToolbarScrollFlags()
        }
    }

    companion object FACTORY {

        /**
         * Stores the plan under "plan" and sets every screen flag to true, which is what drives
         * the full-screen and data paths above.
         */
        fun createInstance(plan: Plan): PlanDetailStartedFragment {
            return PlanDetailStartedFragment().apply {

                arguments = Bundle().apply {
                    putParcelable("plan", plan.copy())
                    putBoolean("isStarted", true)
                    putBoolean("needFullScreen", true)
                    putBoolean("canShowDeleteDialog", true)
                    putBoolean("needInitData", true)
                }
            }
        }
    }

}
