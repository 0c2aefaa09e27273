/*
 * Searches plans by a typed query and shows the results page by page in a grid list, with loading,
 * error and no-network states. Submitting a new query resets the shared pageNumber and query
 * fields, clears the list and calls loadPlans. Retry and load-more also call loadPlans, which
 * reads both fields. Each non-empty response stores the server's next page number, and a next page
 * of 0 marks the end of the results.
 */
package org.zalrivan.morningdew.plan

import com.blankj.utilcode.util.hide as b
import com.blankj.utilcode.util.visible as g
import com.lapism.searchview.SearchView
import com.lapism.searchview.SearchDbKeys
import ui.util.isNetworkConnected
import kotlinx.android.synthetic.main.activity_plan_search.*
import org.zalrivan.morningdew.annotation.NightModeAware
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.plan.adapter.PlanListAdapter
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import network.subscribeResult

@NightModeAware
class PlanSearchActivity : BaseActivity() {
  /**
   * Page requested by the next loadPlans call; 0 means the first page before a load, and after a
   * response it means no pages remain.
   */
  private var pageNumber = 0
  /**
   * Last submitted query; submitting the same text again starts no new request.
   */
  private var query = ""
  private var imageUrl = ""

  private fun initSearchView() {
    search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextChange(newText: String?): Boolean {
        return false
      }

      override fun onQueryTextSubmit(query: String): Boolean {
        // A new, non-empty query restarts the search from the first page
        if (query.isNotEmpty() && query != this@PlanSearchActivity.query) {
          pageNumber = 0
          this@PlanSearchActivity.query = query
          // The adapter exists only after a first non-empty result, so it is cleared only then,
          // which keeps the old query's rows out of the new results.
          if (rv_list.adapter != null) {
            (rv_list.adapter as PlanListAdapter).submitList(listOf())
            (rv_list.adapter as PlanListAdapter).notifyDataSetChanged()
          }
          loadPlans()
          GAEventSendUtil.logSearchSpiritPlan(query)
        }
        return true
      }

    })
    search_view.setOnOpenCloseListener(object : SearchView.OnOpenCloseListener {
      override fun onClose(): Boolean {
        load_layout.g()
        return true
      }

      override fun onOpen(): Boolean {
        load_layout.b()
        return true
      }

    })
    search_view.setOnMenuClickListener { finish() }
    search_view.setShouldClearOnClose(false)
    search_view.setSearchDbKey(SearchDbKeys.PLAN)

    search_view.setVoice(true)
    search_view.setShadow(true)
  }

  /**
   * Runs on an empty or failed response; only a first-page load swaps the content for the error or
   * no-network state, while later pages just stop the load-more indicator.
   */
  private fun updateFirstPageState() {
    s_refresh_layout.finishLoadMore()
    if (pageNumber == 0) {
      if (isNetworkConnected(this)) {
        load_layout.showErrorState()
      } else {
        load_layout.showNoWifiState()
      }
    }
  }

  /**
   * The first result creates the adapter, and later pages go to prependData on the same adapter.
   */
  private fun showPlanList(list: List<Plan>) {
    if (rv_list.adapter == null) {
      rv_list.adapter = PlanListAdapter(list, false)
    } else {
      (rv_list.adapter as PlanListAdapter).prependData(list)
    }
  }

  /**
   * Sends the current pageNumber and query, so callers set both first; for example, a response
   * with nextPage 2 makes the next load-more request page 2, while nextPage 0 ends load-more with
   * no more data.
   */
  fun loadPlans() {
    AppClient.apiService.getPlanSearch(pageNumber, query)
        .autoDisposeWithDialog(this)
        .subscribeResult({
          if (it.list.isNotEmpty()) {
            load_layout.showContent()
            pageNumber = it.nextPage
            imageUrl = it.imageUrl
            showPlanList(it.list)
            if (pageNumber == 0) {
              s_refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
              s_refresh_layout.finishLoadMore()
            }
          } else {
            updateFirstPageState()
          }
        }, {
          updateFirstPageState()
        })
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_plan_search
  }

  override fun initViews() {
    initSearchView()
    // Retry repeats the request for the same pageNumber and query.
    load_layout.setRetryClickListener {
      load_layout?.showLoadingState()
      loadPlans()
    }

    s_refresh_layout.setOnLoadMoreListener {
      loadPlans()
    }

    setScreenAdapt(ScreenAdapt().adaptSpanCount(rv_list, 3, 4))
  }
}
