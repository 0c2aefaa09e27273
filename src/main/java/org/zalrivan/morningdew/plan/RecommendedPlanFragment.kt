/*
 * Shows the recommended plan home screen. loadData fetches the plan home model for the device
 * class and turns it into a list: an optional recommend row, then an optional category row, then
 * the plain entries. The list goes into a RecommendAdapter that is created once and refilled on
 * later loads. Network fetches are gated by dataLoaded2 and SyncThrottle. Item clicks save the
 * scroll position in SharedTransitionState and start the shared element transition, and
 * onActivityResult and refreshList use that saved position to restore the transition.
 */
package org.zalrivan.morningdew.plan

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.plan.transition.SharedElementTransitionHelper as PlanDetailAnimatorHelper
import app.plan.transition.SharedTransitionState
import org.zalrivan.morningdew.util.ApiLevelChecker
import kotlinx.android.synthetic.main.fragment_recommend_plan.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.RecommendPlanHomeBean
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.LazyLoadFragment
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.plan.adapter.RecommendAdapter
import org.zalrivan.morningdew.plan.sync.SyncThrottle
import network.subscribeResult as subscribeApi
import ui.PlanItemClickListener
import ui.util.isNetworkConnected

class RecommendedPlanFragment : LazyLoadFragment() {

    /**
     * Becomes true only in the success callback. After a failed fetch it stays false, so the next
     * loadData call, such as a retry tap, always goes to the network whatever the throttle says.
     */
    private var dataLoaded2 = false

    /**
     * Uses the delegate from PreferencesDelegateFactory under ImageCacheKeys.planImageKey, with an
     * empty string as the default. Each successful load overwrites it with the model's imageUrl.
     */
    private var mPlanImageUrl: String by PreferencesDelegateFactory.create(
        ImageCacheKeys.planImageKey,
        ""
    )
    /**
     * Because it is lazy, the helper is built on first use with whatever activity is attached at
     * that moment. Its first use is an item click, onActivityResult or refreshList.
     */
    private val planDetailAnimatorHelper: PlanDetailAnimatorHelper by lazy {
        PlanDetailAnimatorHelper(activity, this)
    }

    /**
     * Menu visibility stands in for user visibility here. It is stored in visibleToUser and passed
     * to prepareFetchData.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        visibleToUser = menuVisible
        prepareFetchData(menuVisible)
    }

    override fun fetchData() {
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_plan
    }

    override fun shouldReportVisibility(): Boolean {
        return false
    }

    /**
     * The loading state is shown before any data arrives. Retry goes through loadData, so it is
     * subject to the same gate as the first load.
     */
    override fun initView() {
        load_layout.showLoadingState()
        load_layout.setRetryClickListener { loadData() }
    }

    private fun loadData() {
        // Reload only when nothing was loaded yet or the sync interval has expired
        if (SyncThrottle.isListSyncExpired() || !dataLoaded2) {
            // The spinner appears only when the list is empty. A refresh over existing rows keeps
            // them on screen.
            if (rv_recommend_home.adapter == null || (rv_recommend_home.adapter?.itemCount == 0)) {
                load_layout.showLoadingState()
            }
            // The device class is sent as "ipad" when App reports a tablet, and as "phone"
            // otherwise.
            val code = if(App.getInstance().isTablet()) "ipad" else "phone"
            // Only the success callback changes state. The error callback ignores the throwable
            // and lets updateLoadingState pick the view.
            AppClient.apiService.getPlanHome(code)
                    .autoDisposeWithDialog(this)
                    .subscribeApi(
                        { planHomeModel ->
                            dataLoaded2 = true
                            // The sync time is recorded only on success, so a failure leaves the
                            // throttle expired.
                            SyncThrottle.markListSynced()
                            load_layout.showContent()
                            mPlanImageUrl = planHomeModel.imageUrl
                            // Example: recommend with 3 plans, category with 5, and list with 10
                            // gives 12 rows. They are the type-2 recommend row, then the type-1
                            // category row, then the 10 entries. An empty or null section adds no
                            // row.
                            val list = mutableListOf<RecommendPlanHomeBean>()
                            if (!planHomeModel.recommend.isNullOrEmpty()) {
                                list.add(RecommendPlanHomeBean("", planHomeModel.recommend, 2))
                            }
                            if (!planHomeModel.category.isNullOrEmpty()) {
                                list.add(RecommendPlanHomeBean("", planHomeModel.category, 1))
                            }
                            list.addAll(planHomeModel.list)
                            // The adapter and its click listener are set up once. Later loads only
                            // call setData, so the listener is kept.
                            if (rv_recommend_home.adapter == null) {
                                rv_recommend_home.adapter = RecommendAdapter(list).apply {
                                    listener = (object : PlanItemClickListener {
                                        override fun onItemClick(position: Int, recyclerView: RecyclerView, planList: List<Plan>, transitionView: View, index: Int) {
                                            // The clicked row's position is stored before the
                                            // transition starts, so onActivityResult and
                                            // refreshList can return to the same row.
                                            SharedTransitionState.savedScrollPosition = position
                                            planDetailAnimatorHelper.startPlanDetailTransition(recyclerView, planList, transitionView, index)
                                        }
                                    })
                                }
                            } else {
                                val adapter = rv_recommend_home.adapter as RecommendAdapter
                                adapter.setData(list)
                            }
                        },
                        { updateLoadingState() }
                    )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 998 is handled here. The scroll-and-reset step needs both RESULT_OK
        // and Android 11 or later; otherwise nothing happens.
        if (requestCode == 998) {
            val isCompleted = resultCode == Activity.RESULT_OK

            if (isCompleted) {
                if (ApiLevelChecker.isAndroid11OrLater()) {
                    planDetailAnimatorHelper.scrollAndResetTransition(
                        rv_recommend_home,
                        SharedTransitionState.savedScrollPosition
                    )
                }
            }
        }
    }

    /**
     * Prepares the enter transition at the last clicked position. Before any click, that value is
     * whatever SharedTransitionState holds.
     */
    fun refreshList() {
        planDetailAnimatorHelper.prepareEnterTransition(
            rv_recommend_home, 
            SharedTransitionState.savedScrollPosition
        )
    }

    fun updateLoadingState() {
        // When rows are already shown, content stays visible even after an error.
        if (rv_recommend_home.adapter != null && rv_recommend_home.adapter?.itemCount != 0) {
            load_layout.showContent()
        } else {
            // With an empty list, being offline shows the no-wifi state and being online shows
            // empty content. context!! throws if the fragment is detached.
            if (!isNetworkConnected(context!!)) {
                load_layout.showNoWifiState()
            } else {
                load_layout.showContent()
            }
        }
    }

    companion object {
        fun create(): RecommendedPlanFragment {
            return RecommendedPlanFragment()
        }
    }
}
