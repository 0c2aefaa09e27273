/*
 * Shows one plan's detail page: a header image with a blurred background, a toolbar, a day-grouped
 * list of plan contents, and buttons to start the plan or save it for later. fetchData first
 * checks for deletion, copies the stored status from the local repository, refreshes the buttons
 * and then requests contents from the server. handlePlanContentResult either groups the returned
 * list into per-day PlanContentExt items, merging with local progress when a started plan has a
 * newer server version, or reacts to status codes 1 and 2 by hiding the list. Start and save
 * actions need a logged-in user and change currentPlan's planStatus and sync fields before saving
 * it.
 */
package org.zalrivan.morningdew.plan

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.callarel.nightmodel.NightModelManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.hide as b
import com.blankj.utilcode.util.visible as g
import com.github.chengang.library.TickView
import com.github.alrabex.jetpack.arguments.ArgumentDelegate as c_2
import ui.util.dpToPx as dp2px
import ui.util.isNetworkConnected
import ui.util.pxToDp as px2dp
import org.zalrivan.morningdew.config.DebugConfig.isDebug as isDebugMode
import kotlinx.android.synthetic.main.fragment_plan_detail.*
import kotlinx.android.synthetic.main.fragment_plan_detail.view.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.api.model.PlanContentExt
import org.zalrivan.morningdew.api.model.PlanContentListModel
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.LazyLoadFragment
import org.zalrivan.morningdew.config.PreferenceKeys
import org.zalrivan.morningdew.delegate.create as preference
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.bindToLifecycle
import org.zalrivan.morningdew.ext.canClick
import org.zalrivan.morningdew.ext.daysToMillis
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.hasContent
import org.zalrivan.morningdew.ext.loadBlurredImage
import org.zalrivan.morningdew.ext.loadImage
import org.zalrivan.morningdew.ext.tintMenuIcons
import org.zalrivan.morningdew.ext.tinted
import org.zalrivan.morningdew.ext.toDateString
import org.zalrivan.morningdew.ext.buildUrl
import org.zalrivan.morningdew.ext.buildMdOrLdUrl
import org.zalrivan.morningdew.ext.buildDeviceUrl
import org.zalrivan.morningdew.plan.adapter.PlanContentListener
import org.zalrivan.morningdew.plan.adapter.PlanContentExtAdapter
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.plan.sync.SyncThrottle
import org.zalrivan.morningdew.plan.sync.SyncUpLoadUserPlanDataUtil
import org.zalrivan.morningdew.user.LoginFragment
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.DisplayUtil.getStatusBarHeight
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import plandata.deleteLocal
import plandata.deletePlanContents
import plandata.markFinished
import plandata.notifyChanged
import plandata.save
import plandata.share
import plandata.sortedContents
import plandata.updateVersion
import network.subscribeResult
import app.plan.transition.SharedTransitionState
import kotlin.math.abs

open class PlanDetailFragment : LazyLoadFragment() {

	companion object FACTORY {

		/**
		 * Lives in the companion, so one flag is shared by every instance; it keeps a second
		 * deleted-plan dialog from opening and is cleared by each dialog's dismiss listener and in
		 * onDestroyView.
		 */
		private var dialogShowing = false

		/**
		 * isStarted is always written as false here, and each flag is stored under the same key
		 * its delegated property reads.
		 */
		fun newInstance(
			plan: Plan, needFullscreen: Boolean = false, canShowDeleteDialog: Boolean = true,
			needInitData: Boolean = false
		): PlanDetailFragment {
			return PlanDetailFragment().apply {
				arguments = Bundle().apply {
					putParcelable("plan", plan.copy())
					putBoolean("isStarted", false)
					putBoolean("needFullScreen", needFullscreen)
					putBoolean("canShowDeleteDialog", canShowDeleteDialog)
					putBoolean("needInitData", needInitData)
				}
			}
		}
	}

	protected var currentPlan: Plan by c_2(Plan::class.java, null, this, "plan", null)

	protected val plan: Plan get() = currentPlan

	protected fun setPlan(plan: Plan) {
		currentPlan = plan
	}

	protected var needFullScreen: Boolean by c_2(Boolean::class.javaObjectType, null, this, "needFullScreen", null)

	private var isStartedPlanDetail: Boolean by c_2(Boolean::class.javaObjectType, null, this, "isStarted", null)

	private var canShowDeleteDialog: Boolean by c_2(Boolean::class.javaObjectType, null, this, "canShowDeleteDialog", null)

	private var needInitData: Boolean by c_2(Boolean::class.javaObjectType, null, this, "needInitData", null)

	/**
	 * Base used by buildMdOrLdUrl, buildUrl and buildDeviceUrl for every image URL on this page,
	 * with an empty default.
	 */
	protected val mPlanUrl: String by preference(PreferenceKeys.planUrlKey(), "")

	/**
	 * Raw content list; it is null until a server result or setPlanContents fills it, and
	 * productPlanContentExtList sorts it in place by dayNum.
	 */
	private var planContents: MutableList<PlanContent>? = null

	/**
	 * Assigned in initView; any method that touches it earlier throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var mRVList: RecyclerView

	/** 列表设置完成后需要显示 计划完成 的对话框 **/
	private var scrollToTodayPending = false

	/** 需要显示 保存✅ 的动画 **/
	private var tickAnimPending = false

	/**
	 * Per-day groups given to the adapter; the field is always replaced with a new list rather
	 * than edited, so submitList receives a fresh reference.
	 */
	private var planContentExtList: List<PlanContentExt> = ArrayList()

	/** key = index , value = dayNum **/
	protected var dayIndexMap: Map<Int, Int> = LinkedHashMap()
		private set

	/** 仅当 [autoTrackTitle] == true 时记录滚动位置 **/
	protected var scrollBottom = 0
		private set

	/**
	 * 是否记录 已开始计划 的滚动位置
	 */
	private var autoTrackTitle = true

	override fun getLayoutId(): Int {
		return R.layout.fragment_plan_detail
	}

	/**
	 * A drawable handed over through SharedTransitionState is used once for the matching plan, and
	 * the shared state is then cleared so later calls, such as a night-mode change, load from the
	 * URL instead.
	 */
	private fun updatePlanImage() {
		if (currentPlan.id == SharedTransitionState.planId) {
			iv_plan_image.setImageDrawable(SharedTransitionState.drawable)
			SharedTransitionState.planId = ""
			SharedTransitionState.drawable = null
		} else {
			setElevationForImage()

			val url = currentPlan.image.buildMdOrLdUrl(mPlanUrl)
			loadImage(context!!, url, iv_plan_image)
		}
	}

	/**
	 * Only registered when the page is not full screen; forceUpdateData triggers a reload only for
	 * this plan's id and only through refreshIfReady's guards.
	 */
	private fun observeViewModel() {
		getViewModel()?.showPlanImage?.observe(this) { setElevationForImage() }
		getViewModel()?.setNeedUpdateData?.observe(this) { onPlanStatusChanged() }
		getViewModel()?.setPlanImageTransition?.observe(this) { updateTransitionName() }
		getViewModel()?.forceUpdateData?.observe(this) {
			if (it == currentPlan.id) {
				refreshIfReady()
			}
		}
	}

	/**
	 * Marks the data stale so the next refreshIfReady call fetches again.
	 */
	private fun onPlanStatusChanged() {
		dataLoaded = false
	}

	/**
	 * Returns null under any other host activity, which is why every view-model access in this
	 * class is null-safe.
	 */
	protected fun getViewModel(): PlanDetailViewModel? =
		if (activity is PlanDetailActivity) {
			(activity as PlanDetailActivity).mPlanDetailViewModel
		} else {
			null
		}

	private fun handlePlanContentResult(model: PlanContentListModel, version: Int) {
		// Set before branching, so an empty or status-only reply also counts as loaded.
		dataLoaded = true
		if (model.dynamicLink.hasContent()) {
			currentPlan.dynamicLink = model.dynamicLink
			PlanRepository.instance.updateDynamicLink(currentPlan.id, model.dynamicLink)
			iv_share?.isEnabled = true
			getViewModel()?.planCanShare?.value = currentPlan
			updateMenuState()
		}
		if (!model.list.isNullOrEmpty()) {
			load_layout.showContent()
			// A started page with local contents merges only when the server version is newer,
			// e.g. local 3 and server 5 merges and stores 5; equal or older versions rebuild the
			// groups from the local list.
			if (isStartedPlanDetail && planContents != null) {
				if (currentPlan.version < model.version) {
					planContentExtList =
						getPlanContentExtList(planContents!!, model.list as MutableList<PlanContent>)
					currentPlan.version = model.version
					currentPlan.updateVersion(false)
				} else {
					productPlanContentExtList()
				}
			} else {
				// For a page that is not started, or has no local list yet, the server list is
				// taken as is.
				planContents = model.list as MutableList<PlanContent>
				productPlanContentExtList()
			}
			if (mRVList.visibility != View.VISIBLE) {
				mRVList.g()
			}
			setupAdapter()
			hideProgress()
		} else {
			load_layout.showContent()

			// -1 is the version sent when the page is not started, so only that request clears the
			// cached plan detail.
			if (version == -1) {
				AppClient.instance.clearPlanDetailCache(currentPlan.id)
			}
			// Status 1 removes local contents, stores plan status 1, hides the list and buttons,
			// and in full screen opens the deleted dialog; status 2 only hides the list and
			// removes contents; any other value leaves the list as it was.
			when (model.status) {
				1 -> {
					PlanRepository.instance.deletePlanContentsOf(currentPlan.id)
					PlanRepository.instance.updatePlansStatus(listOf(currentPlan.id), 1)
					mRVList.b()
					disableSaveButtons()

					if (isStartedPlanDetail) {
						view?.rl_right?.b()
					}
					if (needFullScreen) {
						showPlanDeletedDialog(currentPlan)
					}
				}
				2 -> {
					mRVList.b()
					disableSaveButtons()
					PlanRepository.instance.deletePlanContentsOf(currentPlan.id)
				}
			}
			hideProgress()
		}
	}

	/**
	 * Handles the read-later button. For a plan with status 1: sync 1 clears the plan locally back
	 * to status 0; sync 3 saves it again with the tick animation; any other sync becomes 3 and is
	 * saved, which updatePlanButtons shows as unsaved. Any other status is saved through
	 * resetPlan.
	 */
	private fun togglePlanStatus() {
		if (currentPlan.planStatus == 1) {
			if (currentPlan.sync == 1) {
				currentPlan.finishDate = 0
				currentPlan.planStatus = 0
				currentPlan.sync = 0

				currentPlan.deletePlanContents()
				currentPlan.deleteLocal()
			} else if (currentPlan.sync == 3) {
				tickAnimPending = true
				resetPlan()
			} else {
				currentPlan.finishDate = 0
				currentPlan.sync = 3
				currentPlan.modifyDate = System.currentTimeMillis()
				currentPlan.lang = LocaleUtil.getSavedLocaleCode()

				currentPlan.save()
			}
			updatePlanButtons()
		} else {
			tickAnimPending = true
			resetPlan()

			updatePlanButtons()
		}
	}

	/**
	 * Puts the plan into status 1 and clears its progress; sync 3 becomes 2 and any other value
	 * becomes 1, e.g. sync 0 gives 1.
	 */
	private fun resetPlan() {
		currentPlan.planStatus = 1
		currentPlan.sync = if (currentPlan.sync == 3) {
			2
		} else {
			1
		}
		currentPlan.startDate = 0
		currentPlan.finishDate = 0

		currentPlan.completedDays = 0
		currentPlan.saveDate = System.currentTimeMillis()
		currentPlan.modifyDate = System.currentTimeMillis()
		currentPlan.lang = LocaleUtil.getSavedLocaleCode()
		currentPlan.version = 0

		currentPlan.save()
	}

	fun updateTransitionName() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The transition name equals the plan id, so the image can be matched in a
			// shared-element transition; the property needs API 21.
			iv_plan_image?.transitionName = currentPlan.id
		}
	}

	// TickView keeps its paint in a private field
	private fun setTickStrokeWidth(view: TickView, width: Int) {
		// Reads TickView's private paint by reflection; if the field name differs or access fails,
		// the error is printed and the default stroke stays.
		try {
			val field = TickView::class.java.getDeclaredField("mPaintTick")
			field.isAccessible = true
			val paint = field.get(view) as Paint
			paint.strokeWidth = width.toFloat()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	private fun clearTransitionName() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Emptying the name stops the image from matching the plan id in a later transition.
			iv_plan_image?.transitionName = ""
		}
	}

	/**
	 * Contents are always removed; a plan with sync 1 is deleted locally, any other is flagged
	 * through updateDeleted with 3, keeping its finishDate, and then the page goes back.
	 */
	private fun deletePlan(plan: Plan) {
		plan.deletePlanContents()

		if (plan.sync == 1) {
			plan.deleteLocal()
		} else {
			PlanRepository.instance.updateDeleted(plan.id, plan.finishDate, 3)
		}
		goBack()
	}

	/**
	 * Disables both action buttons; used when the plan is deleted or the server reports status 1
	 * or 2.
	 */
	private fun disableSaveButtons() {
		rl_save_first.isEnabled = false
		tv_save_first.isEnabled = false
		tv_start_plan.isEnabled = false
	}

	protected fun showPlanDeletedDialog(plan: Plan) {
		// Because needFullScreen is already true inside, the inner test reduces to
		// canShowDeleteDialog or isStartedPlanDetail: that case offers deletion, the other only
		// closes the page.
		if (!dialogShowing && needFullScreen) {
			dialogShowing = true
			if (canShowDeleteDialog && needFullScreen || isStartedPlanDetail) {
				// Not cancelable, so only the two buttons close it; later finishes the activity
				// without deleting.
				ThemeAlertDialogBuild(context!!).content(R.string.detail_plan_deleted_confirm)
					.positiveText(R.string.sure)
					.onPositive { _, _ -> deletePlan(plan) }
					.negativeText(R.string.later)
					.cancelable(false)
					.onNegative { _, _ -> ActivityCompat.finishAfterTransition(context as Activity) }
					.dismissListener { dialogShowing = false }
					.show()
			} else {
				ThemeAlertDialogBuild(context!!).content(R.string.detail_plan_deleted)
					.positiveText(R.string.detail_plan_deleted_confirm_2)
					.cancelable(false)
					.onPositive { _, _ -> ActivityCompat.finishAfterTransition(context as Activity) }
					.dismissListener { dialogShowing = false }
					.show()
			}
		}
	}

	/**
	 * The layout, view ids, strings and sizes come from raw resource numbers; the dialog shows the
	 * plan title and a tick view that plays on show.
	 */
	private fun showFinishDialog() {
		// Declared before building so the click lambda can dismiss it; it is assigned before show,
		// so a click always sees the built dialog.
		var dialog: MaterialDialog? = null
		val view = LayoutInflater.from(context).inflate(2131558503, null, false)
		view.findViewById<TextView>(2131362784).text = getString(2131886416, currentPlan.title)
		val tickFinishView = view.findViewById<TickView>(2131362710)
		val finishDialog = ThemeAlertDialogBuild(context!!)
			.setOnShowListener {
				// Posted so the stroke width is set after the view has been laid out; toggle then
				// starts the tick animation.
				tickFinishView.post { setTickStrokeWidth(tickFinishView, dp2px(4)) }
				tickFinishView.toggle()
			}
			.setBackgroundRes(2131230816)
			.setClickListener(2131362768) {
				// Closing marks the plan with sync 2, saves it and notifies listeners after
				// leaving the page.
				dialog?.dismiss()
				goBack()
				currentPlan.sync = 2
				currentPlan.save()
				currentPlan.notifyChanged()
			}
			.setCustomWidth(270)
			.setCustomHeight(283)
			.customView(view, false)
			.cancelable(false)
			.build()
		dialog = finishDialog
		finishDialog.show()
	}

	/**
	 * 合并本地与服务器的计划安排
	 */
	private fun getPlanContentExtList(
		planContents: MutableList<PlanContent>, newPlanContents: MutableList<PlanContent>
	): List<PlanContentExt> {
		// 服务器数据 key 为 id，value 为 index
		val newIdIndexMap = mutableMapOf<String, Int>().apply {
			// Maps each server content id to its index; a repeated id keeps its last index.
			for ((index, planContent) in newPlanContents.withIndex()) {
				put(planContent.id, index)
			}
		}
		val mergedPlanContentExtList = mutableListOf<PlanContentExt>()
		val mergedPlanContentExtListFirst = mutableListOf<PlanContentExt>()
		var serverDayNum = -1
		val localDeletedPlanContentIds = ArrayList<String>()
		/** key 为 id，value 为 status **/
		val existsPlanContentStatusMap = mutableMapOf<String, Int>()
		// The day this plan has progressed to, e.g. startDate T with 3 completed days gives T plus
		// 259,200,000 ms.
		val finishTime = currentPlan.startDate + currentPlan.completedDays.toLong() * 1000 * 3600 * 24
		var curBeforeFinishDays = 0

		// Local pass: sorts by dayNum, groups items with the same dayNum, counts status-2 items,
		// remembers statuses of ids still on the server and collects ids the server no longer has.
		if (planContents.isNotEmpty()) {
			planContents.sortBy { it.dayNum }
			val firstDayNum = planContents[0].dayNum
			finishTime.toDateString()
			var index = 1
			var existPlanContentExt = PlanContentExt(index, "", true, mutableListOf())
			// For the first group with any item not at status 2, serverDayNum becomes the server
			// dayNum of its first item that also exists on the server; e.g. local day 1 all done
			// and day 2 partly done gives day 2's server dayNum.
			val ifTodayFinish: (PlanContentExt) -> Unit = { plt ->
				plt.planContentList = plt.planContentList.sortedContents()
				if (serverDayNum == -1 && plt.planContentList.filterNot { it.status == 2 }.isNotEmpty()) {
					for (planContent in plt.planContentList) {
						if (serverDayNum == -1 && newIdIndexMap[planContent.id] != null) {
							serverDayNum = newPlanContents[newIdIndexMap[planContent.id]!!].dayNum
						}
					}
				}
			}
			var oldDayNum: Int = firstDayNum
			for (planContent in planContents) {
				if (planContent.status == 2) {
					curBeforeFinishDays++
				}
				if (newIdIndexMap[planContent.id] != null) {
					existsPlanContentStatusMap[planContent.id] = planContent.status
				} else {
					localDeletedPlanContentIds.add(planContent.id)
				}
				if (planContent.dayNum == oldDayNum) {
					existPlanContentExt.planContentList.add(planContent)
				} else {
					ifTodayFinish(existPlanContentExt)
					mergedPlanContentExtList.add(existPlanContentExt)
					index++
					oldDayNum = planContent.dayNum
					existPlanContentExt = PlanContentExt(
						index, "", true, mutableListOf(planContent)
					)
				}
			}
			ifTodayFinish(existPlanContentExt)
			mergedPlanContentExtList.add(existPlanContentExt)
		}
		if (newPlanContents.isNotEmpty()) {
			newPlanContents.sortBy { it.dayNum }
			// With no finished local items, the current day is simply the server's first dayNum,
			// replacing anything found in the local pass.
			if (curBeforeFinishDays == 0) {
				serverDayNum = newPlanContents[0].dayNum
			}
			var nowDayNumServer = 1
			val firstDayNum = newPlanContents[0].dayNum
			var existPlanContentExt = PlanContentExt(nowDayNumServer, "", true, mutableListOf())
			var oldDayNum: Int = firstDayNum
			var maxFinishedDays = 0
			/** key 为每天第一篇的 dayNum，value 为第几天 **/
			val daysIndexMap = mutableMapOf<Int, Int>()
			/** 这一天是否已经全部完成 **/
			val ifTodayFinishedForServer: (PlanContentExt) -> Boolean = { plt ->
				plt.planContentList = plt.planContentList.sortedContents()
				val finished = plt.planContentList.all { it.status == 2 }
				if (finished && nowDayNumServer > maxFinishedDays) {
					maxFinishedDays = nowDayNumServer
				}
				daysIndexMap[plt.planContentList[0].dayNum] = nowDayNumServer
				finished
			}
			val date = System.currentTimeMillis()
			for (planContent in newPlanContents) {
				planContent.sync = 1
				planContent.modifyDate = date

				// Status rule relative to serverDayNum, e.g. 4: day 3 items get 2, day 4 items
				// keep their local status or get 1, day 5 items get 0.
				if (planContent.dayNum < serverDayNum) {
					planContent.status = 2
				} else if (planContent.dayNum == serverDayNum) {
					if (existsPlanContentStatusMap[planContent.id] != null) {
						planContent.status = existsPlanContentStatusMap[planContent.id]!!
					} else {
						planContent.status = 1
					}
				} else {
					planContent.status = 0
				}

				if (planContent.dayNum == oldDayNum) {
					// The first group is built with canRead true, so its status-0 items become 1;
					// later groups are readable only when the previous group was fully finished.
					if (existPlanContentExt.canRead && planContent.status == 0) {
						planContent.status = 1
					}
					existPlanContentExt.planContentList.add(planContent)
				} else {
					// The previous group is closed and judged here; when it is fully finished,
					// this first item of the new day is promoted from 0 to 1.
					val checkFinishRes = ifTodayFinishedForServer(existPlanContentExt)

					mergedPlanContentExtListFirst.add(existPlanContentExt)

					nowDayNumServer++
					oldDayNum = planContent.dayNum

					if (checkFinishRes && planContent.status == 0) {
						planContent.status = 1
					}

					existPlanContentExt =
						PlanContentExt(nowDayNumServer, "", checkFinishRes, mutableListOf(planContent))
				}
			}
			ifTodayFinishedForServer(existPlanContentExt)
			mergedPlanContentExtListFirst.add(existPlanContentExt)

			// Finished (3) when no current day was found or the last day index is fully finished,
			// e.g. 5 groups with group 5 done gives 5 == 5; otherwise in progress (2).
			if (serverDayNum == -1) {
				currentPlan.planStatus = 3
			} else if (nowDayNumServer == maxFinishedDays) {
				currentPlan.planStatus = 3
			} else {
				currentPlan.planStatus = 2
			}

			// A finished plan takes the group count as planDays and completedDays, moves startDate
			// back by that many days from finishTime, gets sync 4, removed ids get sync 3 and
			// local contents are deleted.
			if (currentPlan.planStatus == 3) {
				currentPlan.planDays = nowDayNumServer
				currentPlan.finishDate = finishTime
				currentPlan.completedDays = mergedPlanContentExtListFirst.size
				currentPlan.startDate = finishTime - currentPlan.completedDays.daysToMillis()
				currentPlan.sync = 4

				currentPlan.markFinished()
				if (localDeletedPlanContentIds.isNotEmpty()) {
					PlanRepository.instance.updateContentsSync(localDeletedPlanContentIds, 3)
				}
				currentPlan.deletePlanContents()
				// Makes setupAdapter show the finish dialog once the list is in place.
				scrollToTodayPending = true
			} else {
				currentPlan.planDays = nowDayNumServer
				// Start is moved back by the current day's index minus one, e.g. index 3 gives
				// finishTime minus 2 days; completedDays takes the highest fully finished index.
				currentPlan.startDate = finishTime - (daysIndexMap[serverDayNum]!! - 1).coerceAtLeast(0).daysToMillis()
				currentPlan.completedDays = maxFinishedDays

				val repository = PlanRepository.instance
				// Ids the server dropped get sync 3, then the plan and the server contents are
				// saved.
				repository.updateContentsSync(localDeletedPlanContentIds, 3)
				currentPlan.save()
				currentPlan.notifyChanged()
				repository.savePlanContents(newPlanContents)
			}

			for ((index, ext) in mergedPlanContentExtListFirst.withIndex()) {
				// Group i is labelled with startDate plus i days.
				ext.date = (currentPlan.startDate + index.daysToMillis()).toDateString()
			}
		}

		// The result is built from the server list, carrying local statuses over only for the
		// current day.
		return mergedPlanContentExtListFirst
	}

	private fun startOrSavePlan(isStartPlan: Boolean) {
		// Without a login, the action is retried only from the login callback; canClick throttles
		// repeated taps.
		if (!UserContext.getInstance().isLoggedIn) {
			if (!canClick()) {
				return
			}

			val loginFragment = LoginFragment.newInstance().apply {
				PlanDetailActivity.setSkipBackAnimation(true)
				syncAfterLogin = false
				loginCallback = {
					if (UserContext.getInstance().isLoggedIn) {
						// When sync is not allowed, only a start request is retried; a save
						// request is dropped after login.
						if (!UserRepository.getInstance().isCurrentSyncAllowed()) {
							if (isStartPlan) {
								startOrSavePlan(isStartPlan)
							}
						} else {
							// 登录后先同步用户计划数据
							val syncDialog = ThemeAlertDialogBuild(context!!).setCustomWidth(96).setCustomHeight(96).progress(true, 100)
								.cancelable(false).show()
							// One-shot callback: after the sync it refreshes data, closes the
							// progress dialog, retries a start request and clears itself so a
							// later sync does not run it again.
							SyncUpLoadUserPlanDataUtil.syncCallback = {
								this@PlanDetailFragment.getViewModel()?.setNeedUpdateData?.value = true
								this@PlanDetailFragment.fetchData()
								syncDialog.dismiss()
								if (isStartPlan) {
									startOrSavePlan(isStartPlan)
								}
								SyncUpLoadUserPlanDataUtil.syncCallback = null
							}
							// Resets the throttle so the sync runs immediately instead of waiting.
							SyncThrottle.resetPlanSync()
							SyncUpLoadUserPlanDataUtil.syncPlanDataNow(this@PlanDetailFragment, true)
						}
					}
				}
			}
			loginFragment.showDialog((activity as FragmentActivity).supportFragmentManager)
			return
		}
		// Reached only with a logged-in user; each branch also logs an analytics event with the
		// plan title.
		if (isStartPlan) {
			startPlan()
			GAEventSendUtil.logSpiritPlanStart(currentPlan.title)
		} else {
			togglePlanStatus()
			GAEventSendUtil.logSpiritPlanReadLater(currentPlan.title)
		}
	}

	private fun startPlan() {
		// A plan already in progress (status 2 without sync 3) is not restarted; only the pager is
		// dismissed.
		if (currentPlan.planStatus == 2 && currentPlan.sync != 3) {
			updatePlanImageTransition()
			return
		}

		// Sync mapping before the restart: status 0 and 3 get 1, status 1 gets 2 unless it is
		// already 1, and status 2 with sync 3 gets 2.
		when (currentPlan.planStatus) {
			0 -> {
				currentPlan.sync = 1
			}
			1 -> {
				if (currentPlan.sync != 1) {
					currentPlan.sync = 2
				}
			}
			2 -> {
				if (currentPlan.sync == 3) {
					currentPlan.sync = 2
				}
			}
			3 -> {
				currentPlan.sync = 1
			}
		}

		currentPlan.completedDays = 0
		currentPlan.finishDate = 0
		currentPlan.startDate = System.currentTimeMillis()
		currentPlan.planStatus = 2
		currentPlan.lang = LocaleUtil.getSavedLocaleCode()
		currentPlan.modifyDate = System.currentTimeMillis()
		currentPlan.version = 0

		currentPlan.save()

		// When contents are known, the first day's items become readable (status 1), every item
		// gets sync 1 and a shared modify date, and the list is saved; with no contents the pager
		// is not dismissed.
		planContents?.let {
			if (it.isNotEmpty()) {
				val date = System.currentTimeMillis()
				val firstDayNum = it[0].dayNum
				for (planContent in it) {
					if (planContent.dayNum == firstDayNum) {
						planContent.status = 1
					}
					planContent.sync = 1
					planContent.modifyDate = date
				}
			}
			PlanRepository.instance.savePlanContents(it)

			updatePlanImageTransition()
		}
	}

	private fun updatePlanImageTransition() {
		clearTransitionName()
		// postValue hands the plan to the view model's observers on the main thread.
		getViewModel()?.dismissViewPager?.postValue(currentPlan)
	}

	private fun refreshIfReady() {
		// Fetches only after the view exists and while data is stale, so repeated triggers do not
		// send duplicate requests.
		if (created && !dataLoaded) {
			fetchData()
		}
	}

	private fun scrollChanged(
		divide: Int, toolbar: Toolbar, view: NestedScrollView, x: Int, y: Int, oldX: Int, oldY: Int,
	) {
		// The title appears when the scroll moves down past divide, e.g. divide 200, oldY 190 and
		// y 210; crossing back up clears it.
		if (divide in oldY until y) {
			if (needFullScreen || isStartedPlanDetail) {
				toolbar.title = currentPlan.title
			} else {
				tv_title?.text = currentPlan.title
			}
		} else if (divide in y until oldY) {
			if (needFullScreen || isStartedPlanDetail) {
				toolbar.title = ""
			} else {
				tv_title?.text = ""
			}
		}

		// The scroll offset is kept only on a started page while tracking is on.
		if (isStartedPlanDetail && autoTrackTitle) {
			scrollBottom = y
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// 999 is the request code given to the content activities in setupAdapter; a successful
		// return shows the finish dialog.
		if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
			showFinishDialog()
		}
	}

	protected open fun loadData() {
		getPlanContentFromServer()
	}

	/**
	 * Casts the context to Activity, so the host must be an activity.
	 */
	protected open fun goBack() {
		(context as Activity).onBackPressed()
	}

	/**
	 * Error handler for the content request: it leaves any shown list in place, otherwise shows
	 * the error view when offline or hides the list when online, and always marks data stale.
	 */
	fun dismissUnlessInline() {
		dataLoaded = false

		if (mRVList.adapter != null && mRVList.adapter!!.itemCount != 0) {
			load_layout.showContent()
			hideProgress()
			return
		}

		if (isNetworkConnected(context!!)) {
			mRVList.b()
		} else {
			load_layout.showError()
		}
		hideProgress()
	}

	protected open fun productPlanContentExtList() {
		val planContentExt = ArrayList<PlanContentExt>()
		planContents?.let {
			// This return leaves the whole function, so an empty list keeps the previous
			// planContentExtList.
			if (it.isEmpty()) {
				return
			}
			it.sortBy { content -> content.dayNum }
			val firstDayNum = it[0].dayNum
			var index = 1
			// The first group is readable only on a started page; later groups are readable when
			// the previous group is all status 2.
			var existPlanContentExt = PlanContentExt(
				index, "", isStartedPlanDetail,
				mutableListOf<PlanContent>()
			)

			if (isStartedPlanDetail && !dayIndexMap.containsKey(1)) {
				dayIndexMap as MutableMap<Int, Int>
			}

			val ifTodayFinishedForDB: (PlanContentExt) -> Boolean = { plt ->
				plt.planContentList = plt.planContentList.sortedContents()
				plt.planContentList.all { content -> content.status == 2 }
			}

			var oldDayNum: Int = firstDayNum
			// dayIndexMap maps 1-based group index to dayNum, e.g. dayNums 1,1,2,3 give {1=1, 2=2,
			// 3=3}.
			if (isStartedPlanDetail) {
				(dayIndexMap as MutableMap<Int, Int>)[1] = oldDayNum
			}
			for (planContent in it) {
				if (planContent.dayNum == oldDayNum) {
					if (existPlanContentExt.canRead && planContent.status == 0) {
						planContent.status = 1
					}
					existPlanContentExt.planContentList.add(planContent)
				} else {
					val canRead = ifTodayFinishedForDB(existPlanContentExt)
					planContentExt.add(existPlanContentExt)
					index++
					oldDayNum = planContent.dayNum
					if (isStartedPlanDetail) {
						(dayIndexMap as MutableMap<Int, Int>)[index] = oldDayNum
					}

					if (canRead && planContent.status == 0) {
						planContent.status = 1
					}

					existPlanContentExt =
						PlanContentExt(index, "", canRead, mutableListOf(planContent))
				}
			}
			// The loop sorts a group only when a new day begins, so the last group is sorted here.
			existPlanContentExt.planContentList =
				existPlanContentExt.planContentList.sortedContents()
			planContentExt.add(existPlanContentExt)
			planContentExtList = planContentExt
			if (isStartedPlanDetail) {
				buildPlanContentExtDates()
			}
		}
	}

	/**
	 * Copies each group and labels it with startDate plus its index in days, e.g. index 2 gives
	 * startDate plus 2 days.
	 */
	protected fun buildPlanContentExtDates() {
		val planContentExt = ArrayList<PlanContentExt>()
		for ((index, planContentExt1) in planContentExtList.withIndex()) {
			val copy = planContentExt1.copy()
			copy.date = (currentPlan.startDate + index.daysToMillis()).toDateString()
			planContentExt.add(copy)
		}
		planContentExtList = planContentExt
	}

	protected fun adjustToolbarScrollFlags() {
		// Image width is 30% of the smaller screen side plus 24dp; the title may use the real
		// width minus the image and 72dp.
		val windowWidth = context.getScreenMinSize()
		val imageWidth = (windowWidth * 0.3).toInt() + dp2px(24)
		val maxPlanTitleWidth = context.getRealScreenWidth() - imageWidth - dp2px(72)

		val tvStatusLayout =
			StaticLayout(tv_plan_status.text, tv_plan_status.paint, maxPlanTitleWidth, Layout.Alignment.ALIGN_NORMAL, tv_plan_status.lineSpacingMultiplier, tv_plan_status.lineSpacingExtra, true)
		val planTitleView = view?.tv_plan_title!!
		val tvPlanTitleLayout =
			StaticLayout(planTitleView.text, planTitleView.paint, maxPlanTitleWidth, Layout.Alignment.ALIGN_NORMAL, planTitleView.lineSpacingMultiplier, planTitleView.lineSpacingExtra, true)
		// When status and title together exceed half the image width, e.g. 40 plus 130 against
		// 150, the title is clamped to half the image minus the status height and 24dp; otherwise
		// it keeps its measured height.
		if ((tvStatusLayout.height + tvPlanTitleLayout.height) > imageWidth / 2) {
			tv_plan_title.layoutParams.height = imageWidth / 2 - tvStatusLayout.height - dp2px(24)
		} else {
			tv_plan_title.layoutParams.height = tvPlanTitleLayout.height
		}
	}

	protected fun setPlanContents(value: MutableList<PlanContent>?) {
		planContents = value
	}

	override fun onDestroyView() {
		// Resets the shared dialog flag so a dialog left open on a destroyed view does not block
		// later instances.
		SyncUpLoadUserPlanDataUtil.uploadPlanData(null)
		dialogShowing = false
		super.onDestroyView()
	}

	protected fun setAutoTrackTitle(value: Boolean) {
		autoTrackTitle = value
	}

	protected open fun startPostponedTransition() {
		// Uses the platform call on API 21 and up and the support call below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity?.startPostponedEnterTransition()
		} else {
			activity?.supportStartPostponedEnterTransition()
		}
	}

	protected fun setupAdapter() {
		// The adapter is created once with the click handler; later calls only submit the new
		// list, so showDate keeps its first value.
		if (mRVList.adapter == null) {
			mRVList.adapter =
				PlanContentExtAdapter(planContentExtList).apply {
					onPlanContentClick = (object : PlanContentListener {
						override fun onPlanContentSelected(
							planContents: List<PlanContent>?,
							planContent: PlanContent,
						) {
							/** 下一天的 dayNum，没有则为 -1 **/
							val nextPlanPos =
								dayIndexMap.filter { it.value == planContent.dayNum }
							val nextPlanIndex = if (nextPlanPos.isNotEmpty()) {
								val nextPlanIndex = nextPlanPos.keys.first() + 1
								if (dayIndexMap.containsKey(nextPlanIndex)) {
									dayIndexMap.getValue(nextPlanIndex)
								} else -1
							} else -1

							// Video items open the player activity, and every other type opens the
							// article activity; both use request code 999.
							if (planContent.type == "video") {
								YoutubePlayerNoRecActivity.launch(
									this@PlanDetailFragment,
									999,
									currentPlan,
									planContents as MutableList<PlanContent>,
									planContent,
									nextPlanIndex
								)
							} else {
								PlanDetailArticleActivity.start(
									this@PlanDetailFragment,
									999,
									currentPlan,
									planContents!!,
									planContent,
									nextPlanIndex
								)
							}
						}
					})
					showDate = isStartedPlanDetail
				}
		} else {
			(mRVList.adapter as PlanContentExtAdapter).submitList(planContentExtList)
		}
		// Posted so the finish dialog opens after the list update has been handled.
		if (scrollToTodayPending) {
			scrollToTodayPending = false
			mRVList.post { showFinishDialog() }
		}
	}

	protected fun sharePlan() {
		// Sharing needs a dynamic link and passes the click throttle.
		if (currentPlan.dynamicLink.hasContent() && canClick()) {
			currentPlan.share(context!!)
		}
	}

	override fun fetchData() {
		// A deleted plan in full screen shows the dialog instead of loading anything.
		if (currentPlan.isDeleted() && needFullScreen) {
			mRVList.b()

			showPlanDeletedDialog(currentPlan)

			return
		}

		// Copies the stored status first so the button labels reflect it before the request
		// returns.
		if (UserContext.getInstance().isLoggedIn) {
			syncPlanFromDb()
		}
		updatePlanButtons()
		loadData()

		// Full screen loads its blurred background in setupBlurBackground instead.
		if (isLollipopOrLater() && !needFullScreen) {
			iv_blur_bg.loadBlurredImage(
				currentPlan.image.buildDeviceUrl(mPlanUrl, iv_plan_image.context),
				iv_blur_fg,
			)
		}
	}

	fun getPlanStatus(): Plan {
		return currentPlan
	}

	private fun isLollipopOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

	fun setElevationForImage() {
		iv_plan_image?.elevation = dp2px(5).toFloat()
	}

	protected open fun getPlanContentFromServer() {
		// A deleted plan shows an empty content state with the buttons disabled and no request.
		if (currentPlan.isDeleted()) {
			load_layout.showContent()
			mRVList.b()
			disableSaveButtons()
			hideProgress()
			return
		}

		// Online with items shown uses the loading view; online and empty shows the progress bar;
		// offline shows the loading view.
		if (isNetworkConnected(context!!)) {
			if (mRVList.adapter != null && mRVList.adapter!!.itemCount != 0) {
				load_layout.showLoading()
			} else {
				load_layout.showContent()
				showProgress()
			}
		} else {
			load_layout.showLoading()
		}

		// A started page sends its stored version; any other sends -1, which
		// handlePlanContentResult uses to clear the cache.
		val version = if (isStartedPlanDetail) currentPlan.version else -1
		AppClient.apiService.getPlanContent(currentPlan.id, version).bindToLifecycle(this)
			.subscribeResult({ handlePlanContentResult(it, version) }, { dismissUnlessInline() })
	}

	protected open fun showProgress() {
		pb_progress.g()
	}

	protected open fun syncPlanFromDb() {
		// Copies only sync, status and the delete flag from the stored record; the other fields
		// keep the values passed in.
		val plan = PlanRepository.instance.getPlan(currentPlan.id)
		if (plan != null) {
			currentPlan.sync = plan.sync
			currentPlan.planStatus = plan.planStatus
			currentPlan.isDelete = plan.isDelete
			if (plan.isDeleted()) {
				mRVList.b()
				showPlanDeletedDialog(plan)
			}
		}
	}

	override fun setupToolbar() {
		// Only the full-screen page shows the toolbar; the menu listener returns true, marking
		// every click as handled.
		if (needFullScreen) {
			tb_toolbar.run {
				g()

				setNavigationOnClickListener { goBack() }

				inflateMenu(R.menu.menu_plan_detail)
				// Only the started page (PlanDetailStartedFragment) handles the plan's settings.
				menu.findItem(R.id.action_setting_plan).isVisible = false
				tintMenuIcons(R.color.shared_tint)
				updateMenuState()

				setOnMenuItemClickListener {
					if (it.itemId == R.id.action_share_plan) {
						sharePlan()
					}
					true
				}
			}
		} else {
			tb_toolbar.b()
		}
	}

	protected open fun hideProgress() {
		pb_progress?.b()
	}

	protected open fun updateMenuState() {
		if (needFullScreen) {
			// Enables or disables the menu item at index 0 depending on whether a dynamic link
			// exists.
			tb_toolbar.menu.getItem(0)?.isEnabled =
				currentPlan.dynamicLink.hasContent()
		}
	}

	override fun initView() {
		view!!.tv_plan_title.text = currentPlan.title
		load_layout.setRetryClickListener { getPlanContentFromServer() }
		iv_back.setOnClickListener { goBack() }
		iv_share.setOnClickListener { sharePlan() }
		iv_share.isEnabled = currentPlan.dynamicLink.hasContent()
		rl_save_first.setOnClickListener { startOrSavePlan(false) }
		tv_start_plan.setOnClickListener { startOrSavePlan(true) }
		mRVList = view!!.findViewById(R.id.rv_plan_list)

		// Full screen drops the root padding, pushes the scroll view down by a dimension and hides
		// the inline back and share icons in favour of the toolbar.
		if (needFullScreen) {
			rl_root.setPadding(0, 0, 0, 0)
			nsv_scroll_view.setPadding(
				0,
				context!!.resources.getDimensionPixelOffset(R.dimen.sp_44),
				0,
				0
			)

			iv_back.b()
			iv_share.b()
		} else {
			observeViewModel()

			iv_back.g()
			iv_share.g()
		}

		if (needFullScreen || isLollipopOrLater()) {
			setElevationForImage()
		}

		if (isLollipopOrLater()) {
			setupBlurBackground(cl_content, iv_blur_bg, iv_blur_fg, tb_toolbar, nsv_scroll_view)
		}
		startPostponedTransition()

		// Only full-screen pages or those created with needInitData load at once; the rest set up
		// the buttons and stay stale until refreshIfReady.
		if (needFullScreen || needInitData) {
			fetchData()
		} else {
			if (UserContext.getInstance().isLoggedIn) {
				syncPlanFromDb()
			}
			updatePlanButtons()
			dataLoaded = false
		}

		if (isDebugMode()) {
			rl_root.findClickableView()
		}

		/** 监听夜间、日间模式切换 **/
		NightModelManager.observe(this) {
			// Redraws the image and retints the menu and back icon for the new mode.
			updatePlanImage()
			tb_toolbar.tintMenuIcons(R.color.shared_tint)
			val color = ContextCompat.getColor(
				context!!,
				if (isLollipopOrLater()) R.color.shared_icon_tint_light
				else R.color.shared_icon_tint
			)
			tb_toolbar.navigationIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_back)!!)
				.mutate().tinted(color)
		}
	}

	protected fun setupBlurBackground(
		contentView: View, blurBg: ImageView, blurFg: ImageView, toolbar: Toolbar,
		scrollView: NestedScrollView,
	) {
		// Everything here needs API 21; below it no blur layout or scroll listener is set.
		if (isLollipopOrLater()) {
			/** 滚动超过该位置时显示标题 **/
			var divide = 0

			val bgHeight: Int
			if (needFullScreen) {
				// Square corners in full screen, applied only when the views are carbon
				// ImageViews.
				if (blurBg is carbon.widget.ImageView) {
					blurBg.cornerRadius = 0f
				}
				if (blurFg is carbon.widget.ImageView) {
					blurFg.cornerRadius = 0f
				}

				val screenWidth = context.getScreenMinSize()
				val imageWidth = (screenWidth * 0.3).toInt() + dp2px(24)
				val maxPlanTitleWidth = context.getRealScreenWidth() - imageWidth - dp2px(72)
				iv_plan_image.layoutParams.width = imageWidth
				tv_plan_title.layoutParams.width = maxPlanTitleWidth
				if (isStartedPlanDetail) {
					tv_plan_status?.layoutParams?.width = maxPlanTitleWidth
					adjustToolbarScrollFlags()
				}
				// Full-screen background height is 144dp plus half the image width plus a
				// dimension and the status bar height.
				bgHeight =
					dp2px(144) + imageWidth / 2 + resources.getDimensionPixelSize(2131165818) +
						getStatusBarHeight(activity)
				screenAdapt = (
					ScreenAdapt().adaptPaddings(
						contentView,
						0,
						px2dp(abs(context.getRealScreenWidth() - resources.displayMetrics.widthPixels) / 2)
					)
				)

				// Full screen shows the title once the scroll passes 8dp plus half the image
				// width.
				divide = dp2px(8) + imageWidth / 2
			} else {
				val windowMinSize = getScreenMinSize(context!!)
				// Inline pages use 56dp plus a share of the smaller side, e.g. 1080 px gives 1080
				// × 0.65 × 0.47 / 2 = 164 px plus 56dp.
				divide = dp2px(56) + (windowMinSize * 0.65 * 0.47 / 2).toInt()

				val screenWidth = context.getRealScreenWidth()
				// Inline background height is 40% of the real screen width, e.g. 1080 px gives
				// 432.
				bgHeight = (screenWidth * 0.4).toInt()
			}

			blurBg.layoutParams.height = bgHeight
			blurFg.layoutParams.height = bgHeight

			if (needFullScreen) {
				blurBg.loadBlurredImage(
					currentPlan.image.buildUrl(mPlanUrl),
					blurFg,
				)
			}

			scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener {
				view, x, y, oldX, oldY ->
				scrollChanged(divide, toolbar, view, x, y, oldX, oldY)
			})
		}
	}

	/**
	 * Three states: status 2 without sync 3 disables saving; status 1 without sync 3 shows the
	 * saved tick; anything with sync 3 or another status shows an enabled save button.
	 */
	protected open fun updatePlanButtons() {
		tv_start_plan.text = if (currentPlan.planStatus == 2 && currentPlan.sync != 3) {
			getString(R.string.already_save)
		} else {
			getString(R.string.dialog_start_now)
		}

		if (currentPlan.planStatus == 2 && currentPlan.sync != 3) {
			tv_save_first.text = getString(R.string.save)
			mtc_right.reset()
			rl_save_first.isEnabled = false
			tv_save_first.isEnabled = false
		} else if (currentPlan.planStatus == 1 && currentPlan.sync != 3) {
			tv_save_first.text = getString(R.string.saved)
			// The tick animation plays once after togglePlanStatus or resetPlan requested it;
			// otherwise the checked state is shown without animation.
			if (tickAnimPending) {
				tickAnimPending = false
				mtc_right.playCheckAnimation()
			} else {
				mtc_right.showChecked()
			}
			rl_save_first.isEnabled = true
			tv_save_first.isEnabled = true
		} else {
			mtc_right.reset()
			tv_save_first.text = getString(R.string.save)
			rl_save_first.isEnabled = true
			tv_save_first.isEnabled = true
		}
	}
}
