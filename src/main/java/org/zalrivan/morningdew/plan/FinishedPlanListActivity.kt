/*
 * Shows the signed-in user's finished plans page by page, with a header above each run of plans
 * that share a finish day. initViews shows the loading state and starts observing the live
 * finished-plan count. Each count that differs from loadedCount triggers either a first-page fetch
 * (loadPlans) or a clear-and-refetch (reloadPlans). loadPlans requests pageSize plans starting at
 * loadedCount, and showPlans appends them and advances that offset, or ends paging on an empty
 * page. The empty state's retry button returns a result to the caller and closes the screen.
 */
package org.zalrivan.morningdew.plan

import android.content.Intent
import com.blankj.utilcode.util.hide as b
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import kotlinx.android.synthetic.main.activity_finished_plan_list.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.ext.autoDisposeWithDialogDefault
import org.zalrivan.morningdew.ext.formatDate
import org.zalrivan.morningdew.ext.isSameDay
import org.zalrivan.morningdew.ext.setHorizontalPadding
import org.zalrivan.morningdew.ext.setVerticalPadding
import org.zalrivan.morningdew.note.adapter.GroupItemDecoration
import org.zalrivan.morningdew.plan.adapter.FinishedPlanListAdapter
import org.zalrivan.morningdew.plan.adapter.PlanListAdapter
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.view.LoadingLayout
import ui.util.dpToPx

open class FinishedPlanListActivity : BaseActivity() {
    lateinit var mGroupItemDecoration: GroupItemDecoration
    private val mAdapter by lazy { FinishedPlanListAdapter() }
    /**
     * Offset for the next page request; showPlans adds each page's size to it and reloadPlans
     * resets it to 0.
     */
    var loadedCount = 0
    var loading = false
    /**
     * Number of plans requested per page.
     */
    val pageSize = 24

    override fun getLayoutId(): Int {
        return R.layout.activity_finished_plan_list
    }

    override fun initViews() {
        chat_float_btn.b()
        initToolbar()
        // The empty state is set up first, so every later showErrorState call shows the no-plan
        // icon and texts, and retry leads to jumpToRecommendPlan.
        load_layout.showError(R.drawable.icon_empty_plan, R.string.no_plan, R.string.no_plan_tip)
        load_layout.setRetryClickListener {
            jumpToRecommendPlan()
        }
        load_layout.showLoadingState()
        // Pulling up to load more fetches the next page from the current loadedCount.
        s_refresh_layout.setOnLoadMoreListener {
            loadPlans()
        }
        observePlanCount()
        initDecoration()
        rv_list.setVerticalPadding(0)
        if (App.getInstance().isTablet()) {
            rv_list.setHorizontalPadding(dpToPx(16))
        } else {
            rv_list.setHorizontalPadding(dpToPx(8))
        }
    }

    protected open fun initDecoration() {
        // A group header is drawn wherever the finish day differs from the previous item
        mGroupItemDecoration = GroupItemDecoration(this, { position ->
            val currentNote = mAdapter.dataList
            when {
                position == 0 -> true
                currentNote.size == 1 -> true
                // Positions past the end count as a group start instead of indexing outside the
                // list.
                position >= currentNote.size -> true
                else -> !currentNote[position].finishDate.isSameDay(currentNote[position - 1].finishDate)
            }
        }, {
            // Header text is the formatted finish date of the item at that position, or an empty
            // string while the list is empty.
            if (mAdapter.dataList.isEmpty()) "" else mAdapter.dataList[it].finishDate.formatDate()
        }, true)
    }

    protected open fun initToolbar() {
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(getString(R.string.complete_plan))
    }

    protected open fun loadPlans() {
        if (!UserContext.getInstance().isLoggedIn) {
            return
        }
        // Only one page request runs at a time; the flag is cleared in the completion and error
        // callbacks.
        if (loading) {
            return
        }
        loading = true
        // The page is read inside the emitter with limit pageSize and offset loadedCount; after
        // two full pages of 24, for example, the offset is 48.
        Observable.create<List<Plan>> { emitter: ObservableEmitter<List<Plan>> ->
            emitter.onNext(
                    PlanRepository.getInstance().getFinishedPlans(pageSize, loadedCount))
            emitter.onComplete()
        }.autoDisposeWithDialogDefault(this).subscribe({
            showPlans(it)
        }, {
            loading = false
            s_refresh_layout.finishLoadMore()
        }, {
            loading = false
        })
    }

    protected open fun observePlanCount() {
        if (!UserContext.getInstance().isLoggedIn) {
            load_layout.showErrorState()
            return
        }
        // The observer is bound to this activity's lifecycle.
        PlanRepository.getInstance().getLiveFinishedPlanCount().observe(this) {
            // A null or changed count means the shown list is stale: with rows loaded it is
            // cleared and refetched, otherwise the first page is fetched. A count equal to
            // loadedCount that is 0 means nothing is finished, so the empty state shows.
            if (it == null || it != loadedCount) {
                if (loadedCount > 0) {
                    reloadPlans()
                } else {
                    loadPlans()
                }
            } else if (it == 0) {
                load_layout.showErrorState()
            }
        }
    }

    protected open fun reloadPlans() {
        // The offset is reset before loadPlans so the request starts from the first page.
        loadedCount = 0
        if (rv_list.adapter != null) {
            (rv_list.adapter as PlanListAdapter).submitList(mutableListOf())
        }
        loadPlans()
    }

    protected open fun showPlans(data: List<Plan>?) {
        // The decoration is added once, on the first result, which relies on initDecoration having
        // set mGroupItemDecoration.
        if (rv_list.itemDecorationCount == 0) {
            rv_list.addItemDecoration(mGroupItemDecoration)
        }

        if (!data.isNullOrEmpty()) {
            // The switch to content happens only while the loading layout is not already fully
            // hidden.
            load_layout.takeUnless(LoadingLayout::isAllHidden)?.run {
                showContent()
                chat_float_btn.b()
            }
            loadedCount += data.size
            rv_list.run {
                if (adapter == null)
                    adapter = mAdapter
                mAdapter.prependData(data)
            }
            s_refresh_layout.finishLoadMore()
        } else {
            // An empty or null page ends paging; if nothing was loaded at all, the empty state is
            // shown.
            s_refresh_layout.finishLoadMoreWithNoMoreData()
            if(loadedCount == 0) {
                load_layout.showErrorState()
            }
        }
    }

    private fun jumpToRecommendPlan() {
        // The result intent carries this action string so the caller can tell which jump was
        // requested.
        val intent = Intent("jump_to_recommend_plan")
        setResult(RESULT_OK, intent)
        finish()
    }
}
