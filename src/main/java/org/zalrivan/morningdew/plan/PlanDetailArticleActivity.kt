/*
 * Shows one plan content item as an HTML article in a web view, with a loading layout, a floating
 * chat button and a bottom chat bar. initViews creates the helpers and wires the views, and
 * initLayout fetches the item by the id the save helper holds and loads it. onPageLoaded then
 * swaps the loading state for the content. dispatchTouchEvent records where a touch began, the app
 * bar and scroll listeners keep the current offsets, and updateChatFloatButton compares the two
 * while a finger is down.
 */
package org.zalrivan.morningdew.plan

import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.visible as g
import com.google.android.material.appbar.AppBarLayout
import org.zalrivan.morningdew.annotation.NightModeAware
import org.zalrivan.morningdew.util.IntentHelper
import kotlinx.android.synthetic.main.activity_plan_detail_article.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.api.model.PlanContentDetailModel
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseFontWebViewActivity
import org.zalrivan.morningdew.base.WebViewPlayerHelper
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.formatHtmlContent
import org.zalrivan.morningdew.ext.showContextToast
import org.zalrivan.morningdew.home.readsetting.ReadSettings
import org.zalrivan.morningdew.livechat.bindHomeChatModel
import org.zalrivan.morningdew.livechat.bindOtherChatLayout
import org.zalrivan.morningdew.livechat.updateChatButtonMargin
import org.lorsavan.livechat.ChatModel
import org.lorsavan.livechat.ChatStore
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import app.plan.transition.PlanFinisher as SavePlanProgressHelper
import network.subscribeResult
import ui.util.dpToPx
import ui.util.pxToDp
import ui.util.isNetworkConnected
import kotlin.math.abs

@NightModeAware
class PlanDetailArticleActivity : BaseFontWebViewActivity() {

    /**
     * Both helpers are lateinit and assigned in initViews, so any later caller (initLayout,
     * onBackPressed, the chat callback) throws if it runs before that.
     */
    private lateinit var webViewPlayerHelper: WebViewPlayerHelper
    private lateinit var savePlanProgressHelper: SavePlanProgressHelper

    override fun getLayoutId() = R.layout.activity_plan_detail_article

    override fun initViews() {
        super.initViews()
        val webViewContainer = findViewById<FrameLayout>(R.id.video_view_container)
        webViewPlayerHelper = WebViewPlayerHelper(this, webView, webViewContainer)
        savePlanProgressHelper = SavePlanProgressHelper(this)
        load_layout.showLoadingState()
        // Retry goes through initLayout again, so it repeats the request and also registers the
        // chat observer again.
        load_layout.setRetryClickListener {
            load_layout.showLoadingState()
            initLayout()
        }
        // Returning false leaves the long click unconsumed, so the web view's own long-press
        // handling still runs.
        webView.setOnLongClickListener {
            return@setOnLongClickListener false
        }
        findViewById<Toolbar>(R.id.tool_bar).setNavigationOnClickListener {
            ActivityCompat.finishAfterTransition(this)
        }
        savePlanProgressHelper.completePlan()
        // The padding value is half the absolute gap between the two app values, converted to dp;
        // an inset of 100 and offset of 40 give 30 px before conversion, and odd gaps lose the
        // half through integer division.
        setScreenAdapt(ScreenAdapt().adaptPaddings(findViewById<LinearLayout>(R.id.ll_content), 0, pxToDp(abs(App.instance.activityInset - App.instance.activityOffset) / 2)))
        // AppBarLayout reports 0 when fully expanded and negative values as it collapses, and that
        // value is kept here for the float-button math.
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            appBarOffset = verticalOffset
        })
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            updateChatFloatButton()
        }
    }

    private fun loadChatData() {
        // The observer is bound to this activity's lifecycle; each model rebinds the float button
        // and bottom bar, and the bottom bar's flag is passed to the player helper.
        ChatStore.instance.observeChatModel(this, Observer { model: ChatModel ->
            chat_float_btn.bindHomeChatModel(model, "计划悬浮")
            ll_chat.bindOtherChatLayout(model, "计划底部") { flag: Boolean ->
                webViewPlayerHelper.updatePlayback(flag)
            }
            line_bottom.updateChatButtonMargin(model)
        })
    }

    override fun initLayout() {
        loadChatData()
        // The web view gets the formatted HTML with a null base URL, and the font size comes from
        // the reading settings.
        AppClient.apiService.getPlanContentDetail(savePlanProgressHelper.currentPlanContent.id)
            .autoDisposeWithDialog(this)
            .subscribeResult({ planContentDetailModel: PlanContentDetailModel ->
                webView.loadDataWithBaseURL(
                    null,
                    formatHtmlContent(planContentDetailModel.content, isPlanDetail = true, fontSize = ReadSettings.getTheme2()),
                    "text/html",
                    "UTF-8",
                    null
                )
            }, {
                // The no-network state is shown when the device is offline, the error state otherwise.
                if (!isNetworkConnected(this)) {
                    load_layout.showNoWifiState()
                } else {
                    load_layout.showErrorState()
                }
            })

    }

    override fun onBackPressed() {
        if (!webViewPlayerHelper.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onPageLoaded() {
        load_layout.showContent()
        iv_read_setting.g()
    }

    companion object {
        fun start(
            fragment: Fragment,
            requestCode: Int,
            currentPlan: Plan,
            planContents: List<PlanContent>,
            currentPlanContent: PlanContent,
            nextDayNum: Int
        ) {
            // Opening is refused with a toast only when the device is offline and this content id
            // is not cached; cached content opens offline.
            if (!isNetworkConnected(fragment.context!!)
                && !AppClient.instance.isPlanDetailContentCached(currentPlanContent.id)
            ) {
                fragment.context!!.showContextToast(R.string.error_check_network)
                return
            }
            // The four extras are passed to IntentHelper as name/value pairs, keyed by the names
            // below.
            val pairs = arrayOf(
                "currentPlan" to currentPlan,
                "planContents" to planContents,
                "currentPlanContent" to currentPlanContent,
                "nextDayNum" to nextDayNum
            )
            if (fragment.context != null) {
                fragment.startActivityForResult(
                    IntentHelper.createIntent(
                        fragment.context!!, PlanDetailArticleActivity::class.java,
                        pairs
                    ),
                    requestCode
                )
            }
        }
    }


    /**
     * scrollStartOffset and scrollStartY snapshot the app bar collapse and scroll position at
     * touch-down; touching is true from down until up or cancel.
     */
    private var scrollStartOffset = 0
    private var touching = false
    private var appBarOffset = 0
    private var scrollStartY = 0

    // Compares the scroll position with the one at the last touch-down to toggle the floating chat button
    private fun updateChatFloatButton() {
        // Nothing happens before the app bar is laid out or when the scroll comes from a fling
        // after the finger is lifted.
        if (app_bar.height == 0 || !touching) {
            return
        }
        // Total distance scrolled since touch-down, app bar collapse included; starting at
        // appBarOffset -50 and scrollY 100, then reaching -120 and 300, gives 120 + 300 - 50 - 100
        // = 270.
        val offset = (-appBarOffset + scroll_view.scrollY - scrollStartOffset - scrollStartY)
        // The thresholds differ: moving back up needs over 40 dp, moving down needs over 80 dp,
        // and anything in between leaves the button as it is.
        if (offset < 0 && -offset > dpToPx(40)) {
            chat_float_btn.cancelAnimations()
        } else if (offset > 0 && offset > dpToPx(80)) {
            chat_float_btn.hide()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The snapshot is taken before the event is dispatched, so the scroll listener sees the
        // new start point for the whole gesture.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            touching = true
            scrollStartOffset = -appBarOffset
            scrollStartY = scroll_view.scrollY
        } else if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            touching = false
        }
        return super.dispatchTouchEvent(ev)
    }
}
