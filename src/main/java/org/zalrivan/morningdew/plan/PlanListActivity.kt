/*
 * Loads a category's plans from the API page by page and shows them in rv_list, with load-more
 * from s_refresh_layout and retry from load_layout. Every path goes through loadData, which sends
 * categoryId, pageNumber and lastId. On success it updates those two fields and passes the items
 * to updateAdapter; on failure it calls onLoadFailed. Because pageNumber and lastId persist
 * between calls, each load continues from the previous response. Tablets get span count and
 * padding from ScreenAdapt, while phones get a fixed horizontal padding.
 */
package org.zalrivan.morningdew.plan

import android.content.Context
import com.blankj.utilcode.util.hide as b
import com.github.alrabex.jetpack.arguments.ArgumentDelegate as c_2
import kotlinx.android.synthetic.main.activity_plan_list_new.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.setHorizontalPadding
import org.zalrivan.morningdew.livechat.bindHomeChatModel
import org.zalrivan.morningdew.plan.adapter.PlanListAdapter
import org.lorsavan.livechat.ChatStore
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import network.subscribeResult as subscribeApi
import ui.util.dpToPx
import ui.util.isNetworkConnected
import org.jetbrains.anko.internals.AnkoInternals

// Paged list of the plans in one category.
@e1.b_2
class PlanListActivity : BaseActivity() {
    /**
     * Both values come from intent extras under the same keys that start writes.
     */
    val categoryId: String by c_2<String>(String::class.java, null, this, "categoryId", null)
    val categoryTitle: String by c_2<String>(String::class.java, null, this, "categoryTitle", null)
    /**
     * Starts at 1 and is replaced by each response's nextPage. A value of 0 means the server has
     * no further pages.
     */
    var pageNumber: Int = 1
    var lastId: String = ""
    /**
     * Stored in preferences under planImageKey with an empty default. Every non-empty page
     * overwrites it with that page's imageUrl.
     */
    var mPlanImageUrl: String by PreferencesDelegateFactory.create(
        ImageCacheKeys.planImageKey,
        ""
    )

    companion object {
        fun start(context: Context, categoryId: String, categoryTitle: String) {
            // The extra keys must match those read by the delegates on categoryId and
            // categoryTitle, or reading them fails.
            AnkoInternals.internalStartActivity(
                context,
                PlanListActivity::class.java,
                listOf("categoryId" to categoryId, "categoryTitle" to categoryTitle).toTypedArray()
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_plan_list_new

    override fun initViews() {
        chat_float_btn.b()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = categoryTitle

        loadData()

        // A retry and a load-more both call loadData with the current pageNumber, so a failed page
        // is requested again.
        load_layout.setRetryClickListener {
            loadData()
        }

        s_refresh_layout
            .setOnLoadMoreListener {
                loadData()
            }

        if (App.getInstance().isTablet) {
            setScreenAdapt(
                ScreenAdapt().adaptSpanCount(rv_list, 3, 4)
                    .adaptPaddings(rv_list, 16, 16)
            )
        } else {
            rv_list.setHorizontalPadding(8.dpToPx())
        }
    }

    private fun loadData() {
        // The full-screen loading state appears only when nothing is listed yet. During load-more
        // the existing items stay visible.
        if (rv_list.adapter != null && rv_list.adapter!!.itemCount == 0) {
            load_layout.showLoadingState()
        } else if (rv_list.adapter == null) {
            load_layout.showLoadingState()
        }
        // The chat observer is added only while pageNumber is still 1, so loads after a successful
        // page do not register another one.
        if (pageNumber == 1) {
            ChatStore.getInstance().observe(this) {
                chat_float_btn.bindHomeChatModel(it, "列表页")
            }
        }
        AppClient.apiService.getPlanList(categoryId, pageNumber, lastId)
            .autoDisposeWithDialog(this)
            .subscribeApi(
                { planListModel ->
                    load_layout.showContent()
                    chat_float_btn.b()
                    // An empty page only ends the load-more. pageNumber and lastId stay the same,
                    // so the next load-more asks for the same page again.
                    if (planListModel.list.isNotEmpty()) {
                        // For example, a page with ids a, b, c and nextPage 2 sets lastId to "a",
                        // and the next call is getPlanList(categoryId, 2, "a"). If nextPage were
                        // 0, the footer would show that there is no more data instead.
                        lastId = planListModel.list.firstOrNull()?.id ?: ""
                        pageNumber = planListModel.nextPage
                        if (pageNumber == 0) {
                            s_refresh_layout.finishLoadMoreWithNoMoreData()
                        } else {
                            s_refresh_layout.finishLoadMore()
                        }
                        mPlanImageUrl = planListModel.imageUrl
                        updateAdapter(planListModel.list)
                    } else {
                        s_refresh_layout.finishLoadMore()
                    }
                },
                {
                    onLoadFailed()
                }
            )
    }

    fun onLoadFailed() {
        // Always ends the load-more spinner, even when items are already shown.
        s_refresh_layout.finishLoadMore()
        // With nothing listed, the no-network state shows when the device is offline and the
        // error state otherwise. Otherwise the current items stay.
        if (rv_list.adapter == null || rv_list.adapter!!.itemCount == 0) {
            if (!isNetworkConnected(this)) {
                load_layout.showNoWifiState()
            } else {
                load_layout.showErrorState()
            }
        }
    }

    private fun updateAdapter(list: List<Plan>) {
        // The first page creates the adapter. Later pages are appended by prependData, so they
        // appear below earlier ones.
        if (rv_list.adapter == null) {
            rv_list.adapter = PlanListAdapter(
                list,
                false
            )
        } else {
            (rv_list.adapter as PlanListAdapter).prependData(list)
        }
    }
}
