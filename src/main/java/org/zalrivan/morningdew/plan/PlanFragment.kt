/*
 * Builds the plan home screen: a toolbar with a search button and a ViewPager with two tabs, "my
 * plan" and "recommended plan", linked to a SlidingTabLayout. initView sets up the adapter and
 * pager first, because setupTabLayout, selectDefaultTab and observeTabChange all work on the pager
 * or its tab strip. The starting tab depends on login and in-progress plans. The pager can also be
 * switched later through the host MainActivity's switchTab values. Becoming visible or hidden
 * starts a plan sync.
 */
package org.zalrivan.morningdew.plan

import android.graphics.Paint
import android.text.TextPaint
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.flyco.tablayout.SlidingTabLayout
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.LazyLoadFragment
import org.zalrivan.morningdew.base.ViewPagerAdapter
import org.zalrivan.morningdew.ext.screenMinSize
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.plan.sync.SyncUpLoadUserPlanDataUtil
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.print
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.lorsavan.screenadapt.adapt.SlidingTabAdapt
import ui.util.dpToPx
import ui.util.pxToDp
import ui.util.setOnClick

class PlanFragment : LazyLoadFragment() {

    companion object {}

    /**
     * Set in initView; reading it before initView runs throws because it is lateinit.
     */
    lateinit var mViewPagerAdapter: ViewPagerAdapter

    override fun fetchData() {
    }

    override fun initView() {
        // Clears the navigation icon, so the toolbar shows no back or menu button here.
        requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        requireView().findViewById<ImageView>(R.id.iv_plan_search).setOnClick {
            ActivityUtils.startActivity(PlanSearchActivity::class.java)
        }

        mViewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        mViewPagerAdapter.addFragment(
            MyPlanFragment.newInstance(),
            getString(R.string.plan_my_plan)
        )
        mViewPagerAdapter.addFragment(
            RecommendedPlanFragment.create(),
            getString(R.string.plan_recommended_plan)
        )
        requireView().findViewById<ViewPager>(R.id.vp_plan_home).adapter = mViewPagerAdapter
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout_plan)
            .setViewPager(requireView().findViewById(R.id.vp_plan_home))

        // These three calls come after the adapter is attached, because each one reads or moves
        // the pager.
        setupTabLayout()

        selectDefaultTab()

        observeTabChange()
    }

    private fun selectDefaultTab() {
        // Only a logged-in user with in-progress plans starts on "my plan" at index 0; everyone
        // else starts on "recommended" at index 1.
        val hasProgress = UserContext.getInstance().isLoggedIn &&
                PlanRepository.getInstance().hasInProgressPlans()
        val targetIndex = if (hasProgress) 0 else 1
        requireView().findViewById<ViewPager>(R.id.vp_plan_home).setCurrentItem(targetIndex)
    }

    private fun observeTabChange() {
        (activity as? MainActivity)?.viewModel?.switchTab?.observe(this) {
            when (it) {
                10 -> {
                    requireView().findViewById<ViewPager>(R.id.vp_plan_home).setCurrentItem(0)
                }
                11 -> {
                    requireView().findViewById<ViewPager>(R.id.vp_plan_home).setCurrentItem(1)
                }
            }
        }
    }

    fun refreshChildFragments() {
        // Only RecommendedPlanFragment children get refreshList; MyPlanFragment is left alone.
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is RecommendedPlanFragment) {
                fragment.refreshList()
            }
        }
    }

    private fun setupTabLayout() {
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = resources.getDimension(R.dimen._13sdp)
        }
        val textWidth1 = textPaint.measureText(getString(R.string.plan_my_plan))
        val textWidth2 = textPaint.measureText(getString(R.string.plan_recommended_plan))
        // Screen width left over after both labels, in px. For example, 1080 − 150 − 210 = 720,
        // and 720 / 6 = 120 px per padding unit.
        val remainWidth =
            requireContext().screenMinSize - textWidth1 - textWidth2
        val tabWidth = remainWidth / 6
        val size2 = (requireContext().screenMinSize - textWidth1 - textWidth2) / 6
        this.print(
            "${textWidth1.pxToDp()}  ${textWidth2.pxToDp()}  ${tabWidth.pxToDp()}  "
        )
        // The padding has a floor of 24dp converted to px. The value passed on is in dp.
        val finalTabPadding = if (tabWidth < 24.dpToPx()) 24.dpToPx().toFloat() else tabWidth
        val tabLayout = requireActivity().findViewById<SlidingTabLayout>(R.id.tab_layout_plan)
        val adapt = SlidingTabAdapt(tabLayout, finalTabPadding.pxToDp(), size2.pxToDp())
        // Phones apply the tab sizing once. Tablets register it with a ScreenAdapt kept in
        // screenAdapt.
        if (!mIsPad) adapt.adapt()
        else {
            val screenAdapt = ScreenAdapt()
            screenAdapt.addAdapter(adapt)
            screenAdapt.refreshAll()
            this.screenAdapt = screenAdapt
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plan_list_new
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // The created check skips calls that arrive before the view exists, since requireView
        // would throw. Becoming visible starts a plan sync. Being hidden while on "my plan" forces
        // an immediate sync.
        if (created) {
            if (isVisibleToUser) {
                SyncUpLoadUserPlanDataUtil.startPlanSync(this)
            } else {
                val currentTab = requireView().findViewById<ViewPager>(R.id.vp_plan_home).currentItem
                if (currentTab == 0) {
                    SyncUpLoadUserPlanDataUtil.syncPlanDataNow(this)
                }
            }
        }
    }

    override fun shouldReportVisibility(): Boolean {
        return false
    }
}
