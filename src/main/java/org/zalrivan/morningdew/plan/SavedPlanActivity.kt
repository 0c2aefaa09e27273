/*
 * Lists the logged-in user's saved plans by reusing FinishedPlanListActivity. observePlanCount
 * watches the live saved-plan count and triggers a load or reload whenever it differs from
 * loadedCount. loadPlans asks PlanRepository for a page using pageSize and loadedCount, guarded by
 * the loading flag. showPlans adds each page to the adapter and grows loadedCount, and a removal
 * in the editable adapter shrinks it, so the count comparison stays in step.
 */
package org.zalrivan.morningdew.plan

import com.blankj.utilcode.util.hide as b
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_finished_plan_list.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.setVerticalPadding
import org.zalrivan.morningdew.plan.adapter.PlanListAdapter
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import ui.util.dpToPx

class SavedPlanActivity : FinishedPlanListActivity() {

    /**
     * Left empty, so this screen adds no item decoration.
     */
    override fun initDecoration() {
        // remove decoration
    }

    override fun initToolbar() {
        super.initToolbar()
        supportActionBar?.setTitle(getString(R.string.user_plan_saved))
    }

    override fun loadPlans() {
        // Guests get no query at all; observePlanCount shows them the error state instead.
        if (!UserContext.getInstance().isLoggedIn) return

        // Blocks overlapping page requests. The flag is cleared only by the error and completion
        // callbacks, not by onNext.
        if (loading) return
        loading = true

        Observable.create<List<Plan>> { emitter ->
            if (!emitter.isDisposed) {
                // Both values are read when the emitter runs, so the request uses loadedCount as
                // it stands at subscription time.
                val pageSize = this.pageSize
                val loadedCount = this.loadedCount
                val plans = PlanRepository.instance.getSavedPlans(pageSize, loadedCount)
                emitter.onNext(plans)
                emitter.onComplete()
            }
        }.autoDisposeWithDialog(this)
            .subscribe(
                { plans -> showPlans(plans) },
                { loading = false },
                { loading = false }
            )
    }

    override fun observePlanCount() {
        if (!UserContext.getInstance().isLoggedIn) {
            load_layout.showErrorState()
            return
        }

        // The observer is tied to this activity's lifecycle.
        PlanRepository.instance.getLiveSavedPlanCount().observe(
            this,
            { count ->
                val loadedCount = this.loadedCount
                when {
                    // A mismatch triggers a reload when rows exist and a first-page load
                    // otherwise. Example: 10 shown and the count becomes 12 calls reloadPlans. A
                    // removal inside this list drops loadedCount to 9 along with the count, so it
                    // matches and triggers nothing.
                    count == null || count != loadedCount -> {
                        if (loadedCount > 0) {
                            reloadPlans()
                        } else {
                            loadPlans()
                        }
                    }
                    // Reached only when the count and loadedCount are both 0, which shows the
                    // empty state.
                    count == 0 -> {
                        load_layout.showErrorState()
                    }
                }
            }
        )
    }

    override fun showPlans(list: List<Plan>?) {
        // An empty page ends paging. The empty state appears only if nothing was loaded before.
        if (list.isNullOrEmpty()) {
            s_refresh_layout.finishLoadMoreWithNoMoreData()
            if (loadedCount == 0) {
                load_layout.showErrorState()
            }
        } else {
            if (!load_layout.isAllHidden) {
                load_layout.showContent()
                chat_float_btn.b()
            }
            // The running total feeds the next page request and the count comparison.
            loadedCount += list.size

            if (rv_list.adapter == null) {
                rv_list.adapter = PlanListAdapter(list).apply {
                    editable = true  // 启用编辑模式
                    // Keeps loadedCount equal to the rows left after a user removes a plan.
                    onPlanRemoved = { _ ->
                        loadedCount -= 1
                    }
                }
            } else {
                val adapter = rv_list.adapter as PlanListAdapter
                // Pages after the first are passed to prependData on the existing adapter.
                adapter.prependData(list)
            }
            s_refresh_layout.finishLoadMore()
        }
    }

    override fun initViews() {
        super.initViews()
        rv_list.setVerticalPadding(dpToPx(12))
        load_layout.showError(
            R.drawable.icon_no_collection,
            R.string.user_saved_plan_empty,
            R.string.plan_empty_text
        )
        // adaptSpanCount receives 3 and 4 for rv_list, and the result is handed to setScreenAdapt.
        val adapt = ScreenAdapt().adaptSpanCount(rv_list, 3, 4)
        setScreenAdapt(adapt)
    }
}
