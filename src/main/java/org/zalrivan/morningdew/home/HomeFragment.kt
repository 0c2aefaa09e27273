/*
 * Loads the home feed from the API and shows its non-empty categories in a RecyclerView under a
 * header built by HeaderViewHelper, while load_layout switches between loading, content, error and
 * no-network states. A separate life tree path shows a growth dialog from several places (sync
 * callbacks, resume, reshow, header tap), but only while HeaderViewHelper.lifeTreePosFlag is set;
 * every way of closing the dialog clears that flag. A plan item click stores its position in
 * SharedTransitionState.savedOffset, and onActivityResult and refreshPlanList later read it back,
 * plus one, to drive the shared-element transition on rv_list.
 */
package org.zalrivan.morningdew.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.fragment_home.*

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.config.ElapsedTimeTracker
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.create as createPreferencesDelegate
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.autoDisposeWithDialogDefault
import org.zalrivan.morningdew.ext.getVideoList
import org.zalrivan.morningdew.ext.isNotNullOrEmpty
import org.zalrivan.morningdew.home.adapter.HomeAdapter
import org.zalrivan.morningdew.home.utils.HeaderViewHelper
import org.zalrivan.morningdew.user.lifeTree.LifeTree
import org.zalrivan.morningdew.user.lifeTree.LifeTreeDataSource
import org.zalrivan.morningdew.util.ApiLevelChecker.isTransitionSupported
import org.zalrivan.morningdew.util.appContext
import org.zalrivan.morningdew.view.LifeTreeImageView

import app.plan.transition.SharedElementTransitionHelper
import app.plan.transition.SharedTransitionState

import ui.PlanItemClickListener

import network.subscribeResult
import ui.util.isNetworkConnected

@SuppressLint("UseRequireInsteadOfGet")
class HomeFragment : BaseFragment() {

    /**
     * Backed by preferences under the given key, with an empty string as the default; each
     * successful home load overwrites it.
     */
    var mArticleImage: String by createPreferencesDelegate(ImageCacheKeys.articleImageKey, "")

    /**
     * Written only when the response has a non-empty planUrl, so an empty planUrl keeps the
     * previously stored value.
     */
    var mPlanImage: String by createPreferencesDelegate(ImageCacheKeys.planImageKey, "")

    /**
     * Both helpers are lazy; headerViewHelper uses activity!!, so its first use must happen while
     * the fragment is attached.
     */
    private val planDetailAnimatorHelper by lazy { SharedElementTransitionHelper(activity, this) }
    private val headerViewHelper by lazy { HeaderViewHelper(activity!!, isPad) { days -> showLifeTreeDialog(days) } }

    override val layoutId = R.layout.fragment_home

    /**
     * Shows the loading state before any data arrives; retry resets to loading and reruns
     * initData.
     */
    override fun initView() {
        toolbar.navigationIcon = null
        rv_list.layoutManager = LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false)
        load_layout.showLoadingState()
        load_layout.setRetryClickListener {
            load_layout.showLoadingState()
            initData()
        }
        syncLifeTree()

        // After the first sync, MainActivity can request more syncs; only a true value triggers
        // one, while false or null is ignored.
        if (activity is MainActivity) {
            // Observe life tree sync requests
            (activity as MainActivity).viewModel.needSyncLifeTree.observe(this) { shouldSync ->
                if (shouldSync == true) {
                    syncLifeTree()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Restores the transition only for request code 998 with RESULT_OK, and only when
        // isTransitionSupported allows it.
        if (requestCode == 998
                && resultCode == Activity.RESULT_OK
                && isTransitionSupported()) {
            planDetailAnimatorHelper.scrollAndResetTransition(
                    rv_list,
                    SharedTransitionState.savedOffset + 1)
        }
    }

    fun refreshPlanList() {
        planDetailAnimatorHelper.prepareEnterTransition(
                rv_list,
                SharedTransitionState.savedOffset + 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The framework passes true when the fragment becomes hidden, so this branch runs when it is
     * shown again; the load_layout null check skips the work once the view is gone.
     */
    override fun onHiddenChanged(isSupportVisible: Boolean) {
        super.onHiddenChanged(isSupportVisible)
        if (!isSupportVisible) {
            if (load_layout != null) {
                showLifeTreeDialog(LifeTree.getInstance().model.lifeTree.totalDays)
                initData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; lifeTreePosFlag inside showLifeTreeDialog keeps the dialog from
        // reappearing once closed.
        showLifeTreeDialog(LifeTree.getInstance().model.lifeTree.totalDays)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // rv_list is null-checked because a configuration change can arrive after the view is
        // destroyed.
        headerViewHelper.screenAdapt?.refreshAll()

        rv_list?.let {
            rv_list.adapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        // Skips the request when the tracked update time has not expired and load_layout reports
        // isAllHidden; otherwise the home data is fetched again.
        if (!ElapsedTimeTracker.isUpdateExpired()) {
            if (load_layout != null && load_layout.isAllHidden) {
                // has content now so no need to update
                return
            }
        }
        AppClient.apiService.getHome().autoDisposeWithDialogDefault(this).subscribeResult({ homeModel ->
            ElapsedTimeTracker.markUpdateTime()
            mArticleImage = homeModel.articleUrl
            if (homeModel.planUrl.isNotNullOrEmpty()) {
                mPlanImage = homeModel.planUrl
            }
            if (homeModel.growthUrl.isNotNullOrEmpty()) {
                LifeTree.getInstance().model.imageUrl = homeModel.growthUrl
                LifeTree.getInstance().saveModel()
            }
            // A duplicate category keeps the postList of its last entry.
            val lifeStyleCatsMap = homeModel.list.associate { it.category to it.postList }
            lifeStyleCatsMap.getVideoList(this, App.instance.isTablet, { categoryMap ->
                val filteredList = homeModel.list.toMutableList()
                val iterator = filteredList.iterator()
                while (iterator.hasNext()) {
                    val homeListBean = iterator.next()
                    // getValue throws if categoryMap lacks a category, so getVideoList must return
                    // every key it was given. For categories A, B and C where B maps to an empty
                    // list, filteredList ends as [A, C].
                    homeListBean.postList = categoryMap.getValue(homeListBean.category)
                    if (homeListBean.postList.isNullOrEmpty()) {
                        iterator.remove()
                    }
                }
                load_layout.showContent()
                // The first successful load builds the adapter, attaches the header and scrolls to
                // the top; later loads only replace the adapter's data.
                if (rv_list.adapter == null) {
                    val adapter = HomeAdapter(filteredList)
                    adapter.setPlanClickListener(object : PlanItemClickListener {
                        override fun onItemClick(position: Int, recyclerView: RecyclerView, planList: List<Plan>, transitionView: View, offset: Int) {
                            SharedTransitionState.savedOffset = position
                            planDetailAnimatorHelper.startPlanDetailTransition(
                                    recyclerView, planList, transitionView, offset)
                        }
                    })
                    rv_list.adapter = adapter
                    adapter.addHeaderView(headerViewHelper.getHeaderView(rv_list.parent as ViewGroup))
                    rv_list.smoothScrollToPosition(0)
                } else {
                    (rv_list.adapter as HomeAdapter).setData(filteredList)
                }
            })
        }, {
            // context!! throws if the fragment is detached when the error arrives; when online,
            // the cached home page is cleared before the error state is shown.
            if (isNetworkConnected(context!!)) {
                AppClient.instance.clearHomePageCache()
                load_layout.showErrorState()
            } else {
                load_layout.showNoWifiState()
            }
        })
    }

    /**
     * Stages 1 to 3 map to their own drawables; any other value, including 0, negatives and 4 or
     * more, maps to the stage 4 drawable.
     */
    private fun getLifeTreeImageRes(stage: Int): Int {
        return when (stage) {
            1 -> R.drawable.dialog_tree_stage1
            2 -> R.drawable.dialog_tree_stage2
            3 -> R.drawable.dialog_tree_stage3
            else -> R.drawable.dialog_tree_stage4
        }
    }

    /**
     * The view button, the close button and the dismiss listener all clear lifeTreePosFlag and
     * refresh the header image. The dialog variable is assigned before the dialog is shown, so
     * those click handlers never see null.
     */
    private fun showLifeTreeDialog(lifeTreeTotalDays: Int) {
        if (!HeaderViewHelper.lifeTreePosFlag) {
            return
        }
        var dialog: MaterialDialog? = null

        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_lifetree_update, null, false)

        contentView.findViewById<TextView>(R.id.tv_responds).text = getString(R.string.life_tree_update_responds, lifeTreeTotalDays.toString())
        contentView.findViewById<View>(R.id.tv_view).setOnClickListener {
            dialog?.dismiss()
            HeaderViewHelper.lifeTreePosFlag = false
            headerViewHelper.refreshImage()
        }
        contentView.findViewById<View>(R.id.ivClose).setOnClickListener {
            dialog?.dismiss()
            HeaderViewHelper.lifeTreePosFlag = false
            headerViewHelper.refreshImage()
        }

        val stage = LifeTree.getInstance().model.lifeTree.stage
        println("LifeTree: stage: $stage")
        val stageImg = contentView.findViewById<LifeTreeImageView>(R.id.growthImg)
        stageImg.needCircleRound = false
        stageImg.needTranslate = false
        stageImg.onlyNeedTopRound = true
        // Shows the previous stage first without animation. For stage 1 this passes 0, which
        // resolves to the stage 4 drawable.
        stageImg.setDrawableWithPadding(ContextCompat.getDrawable(context!!, getLifeTreeImageRes(stage - 1))!!, false)

        // The dialog is not cancelable, so it closes only through the view or close button.
        dialog = ThemeAlertDialogBuild(context!!)
                .setCustomWidth(280)
                .customView(contentView, false)
                .cancelable(false)
                .showListener {
                    // 400 ms later the image's own context loads the stage, so a fragment detached
                    // by then does not matter.
                    stageImg.postDelayed({
                        // Swaps in the current stage's drawable, animated, 400 ms after the dialog
                        // appears.
                        stageImg.setDrawableWithPadding(ContextCompat.getDrawable(stageImg.context, getLifeTreeImageRes(stage))!!, true)
                    }, 400)
                }
                .dismissListener {
                    HeaderViewHelper.lifeTreePosFlag = false
                    headerViewHelper.refreshImage()
                }
                .show()
    }

    private fun syncLifeTree() {
        // Each call builds a new data source whose changeListener shows the dialog with the
        // reported day count.
        val ld = LifeTreeDataSource()
        ld.changeListener = {
            showLifeTreeDialog(it)
        }
        ld.updateSpiritualGrowth(this)
    }
}
