/*
 * Shows the signed-in user's plans in a RecyclerView, with two entry cards that open the
 * finished-plan and saved-plan screens. initView must run before initData, because it sets the
 * lateinit view model that initData and the cards use. The user's login state decides whether plan
 * data is observed or cleared, and each plan list passes through submitPlans to the adapter. When
 * isPad is true, the cards sit side by side as headers and get grid-column widths that are
 * recomputed on configuration changes; otherwise they are footers. Returning from either card's
 * screen with a specific action switches MainActivity's tab.
 */
package org.zalrivan.morningdew.plan

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_my_plan.*
import kotlinx.android.synthetic.main.item_type_entry.view.*

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.plan.adapter.ItemMarginAdapter
import org.zalrivan.morningdew.plan.adapter.MyPlanListAdapter
import org.zalrivan.morningdew.plan.adapter.SpanCountAdapter
import org.zalrivan.morningdew.plan.datasource.MyPlanViewModel
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.plan.sync.SyncUpLoadUserPlanDataUtil
import org.zalrivan.morningdew.plan.sync.UpdateSavedPlanUtil
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.lorsavan.screenadapt.adapt.MarginAdjuster
import org.lorsavan.screenadapt.adapt.ScreenAdapt

import ui.util.dpToPx
import ui.util.setOnClick

class MyPlanFragment : BaseFragment() {

    private lateinit var myPlanViewModel: MyPlanViewModel
    /**
     * Built on first access, in showPlans or an observer, so rv_my_plan and myPlanViewModel must
     * already exist, since the card factories inflate into the list and observe the view model.
     */
    private val adapter by lazy {
        MyPlanListAdapter().apply {
            headerLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                // The bottom padding of 28dp always applies, and the top padding of 12dp only when
                // isPad is true.
                setPadding(0, if (isPad) dpToPx(12) else 0, 0, dpToPx(28))
            }

            if (isPad) {
                val finishedPad = createFinishedPlanView()
                // Indexes 0 and 1 keep the finished card before the saved card in the header.
                addHeaderView(finishedPad, 0, RecyclerView.HORIZONTAL)
                val savedPad = createSavedPlanView()
                addHeaderView(savedPad, 1, RecyclerView.HORIZONTAL)
            } else {
                addFooterView(createFinishedPlanView())
                addFooterView(createSavedPlanView())
            }
        }
    }

    override fun initData() {
        myPlanViewModel.createObservers()
    }

    override fun initView() {
        myPlanViewModel =
            ViewModelProviders.of(this)[MyPlanViewModel::class.java]
        screenAdapt = ScreenAdapt().apply {
            addAdapter(SpanCountAdapter(rv_my_plan, 2, 3))
        }.adaptPaddings(rv_my_plan, 12, 12)
        screenAdapt?.refreshAll()

        // Only a user whose userStatus is 1 gets plan observation; a null user or any other status
        // removes the observers and empties the list.
        UserRepository.getInstance().getUserLiveData().observe(this) {
            with(myPlanViewModel) {
                if (it != null && it.userStatus == 1) {
                    observe(this@MyPlanFragment)
                } else {
                    removeObservers()
                    clearPlans()
                }
            }
        }
        myPlanViewModel.getPlansData().observe(this) {
            submitPlans(it)
        }
        if (activity is MainActivity) {
            with(activity as MainActivity) {
                viewModel.dateTimeChanged.observe(this@MyPlanFragment) {
                    if (it != null && it) {
                        // Rebinds every row, so row content that depends on the date is redrawn
                        // when MainActivity reports a change.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun submitPlans(list: List<Plan>?) {
        // RecyclerView throws if its adapter data changes while it is computing layout, so the
        // update is posted to run after the current pass.
        if (rv_my_plan.isComputingLayout) {
            rv_my_plan.post {
                showPlans(list)
            }
        } else {
            showPlans(list)
        }
    }

    private fun showPlans(list: List<Plan>?) {
        // 更新列表
        try {
            // The adapter is attached on the first data delivery, which is also when the lazy
            // adapter and its cards get created.
            if (rv_my_plan.adapter == null) {
                rv_my_plan.adapter = adapter
            }
            // clearPlans passes null here to empty the list.
            adapter.setData(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun clearPlans() {
        submitPlans(null)
    }

    private fun createFinishedPlanView(): View {
        val finishedPlanView = layoutInflater.inflate(
            R.layout.item_type_entry,
            rv_my_plan,
            false
        )

        myPlanViewModel.getFinishedCountData().observe(this) { count ->
            finishedPlanView.tv_type_entry_title.text =
                getString(R.string.finished_plan) + "(" + count + ")"
        }
        finishedPlanView.iv_type_entry_cover.setImageResource(R.drawable.img_bg_plan_finished)
        applyCardSizes(finishedPlanView)
        finishedPlanView.cl_type_entry.setOnClick {
            // Request code 998 is one of the two codes that onActivityResult accepts.
            context?.let { context -> startActivityForResult(Intent(context, FinishedPlanListActivity::class.java), 998) }
        }
        return finishedPlanView
    }
    private fun createSavedPlanView(): View {
        val savedPlanView = layoutInflater.inflate(
            R.layout.item_type_entry,
            rv_my_plan,
            false
        )
        myPlanViewModel.getSavedCountData().observe(this) { count ->
            savedPlanView.tv_type_entry_title.text =
                getString(R.string.collected_plan) + "(" + count + ")"
        }
        savedPlanView.iv_type_entry_cover.setImageResource(R.drawable.img_bg_plan_collection)
        applyCardSizes(savedPlanView)
        // 跳转
        savedPlanView.cl_type_entry.setOnClick {
            // Request code 999 pairs with 998 in onActivityResult.
            context?.let { context -> startActivityForResult(Intent(context, SavedPlanActivity::class.java), 999) }
        }
        return savedPlanView
    }

    /**
     * Sizes a card with height at one third of its width and a square cover at 37% of that width.
     * Example: width 1032px gives a height of 344 and a cover of 381 (381.84 truncated).
     */
    private fun applyCardSizes(view: View) {
        val width: Int
        if (App.getInstance().isTablet()) {
            width = calculateCardWidth()
            view.cl_type_entry.layoutParams.width = width
        } else {
            // On phones the card keeps its layout width and only its height derives from the
            // screen width less 16dp.
            width = getRealScreenWidth(context) - dpToPx(16)
        }
        view.cl_type_entry.layoutParams.height = width / 3// 3:1
        val innerWidth = (width * 0.37).toInt()
        view.iv_type_entry_cover.layoutParams.width = innerWidth // 1:1
        view.iv_type_entry_cover.layoutParams.height = innerWidth // 1:1
        // If screenAdapt is null, these margin adjusters are not registered at all.
        screenAdapt?.addAdapter(
            MarginAdjuster(view.cl_type_entry, 16, 24)
        )
        screenAdapt?.addAdapter(
            ItemMarginAdapter(view.tv_type_entry_title, 8, 16)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from either card's screen whose action is "jump_to_recommend_plan"
        // switches MainActivity's tab to 11; any other result is ignored.
        if (resultCode == Activity.RESULT_OK && (requestCode == 998 || requestCode == 999)) {
            if (data != null) {
                if (data.action == "jump_to_recommend_plan") {
                    if (activity is MainActivity) {
                        (activity as MainActivity).viewModel.switchTab.value = 11
                    }
                }
            }
        }
    }

    // Card width when the cards are laid out in a grid: 2 columns or 3 columns
    private fun calculateCardWidth(): Int {
        // Example: a 1200px landscape screen with dpToPx(24) = 48 gives (1200 − 4 × 48) / 3 =
        // 336px per card.
        val spanCount = if (App.getInstance().isPortrait()) 2 else 3
        return (getRealScreenWidth(
            context!!
        ) - (spanCount + 1) * dpToPx(24)) / spanCount
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (App.getInstance().isTablet()) {
            val width = calculateCardWidth()
            // Re-applies the new column width and cover size to each header view that
            // getHeaderView returns, since rotation changes the span count from 2 to 3 or back.
            for (i in 0..adapter.headerLayout!!.childCount) {
                val view = adapter.getHeaderView(i)
                view?.let {
                    it.cl_type_entry.layoutParams.width = width
                    val innerWidth = (width * 0.37).toInt()
                    it.iv_type_entry_cover.layoutParams.width = innerWidth // 1:1
                    it.iv_type_entry_cover.layoutParams.height = innerWidth // 1:1
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): MyPlanFragment {
            return MyPlanFragment()
        }
    }

    override fun setUserVisibleHint(isVisible: Boolean) {
        super.setUserVisibleHint(isVisible)
        // Runs only after the view exists, and only when the fragment becomes visible, refreshing
        // saved plans and syncing plan data right away.
        if (isViewCreated) {
            if (isVisible) {
                UpdateSavedPlanUtil().updatePlans(this)
                SyncUpLoadUserPlanDataUtil.syncPlanDataNow(this)
            }
        }
    }

    override val isGaEnabled = false

    override val layoutId = R.layout.fragment_my_plan
}
