/*
 * Binds plan cards and handles their deletion. onBind fills in title, day count, shared-element
 * transition names and the image, and sets a tap handler that opens the plan's detail screen and
 * logs the click by host activity type. It then picks a tablet path with a delete popup or a phone
 * path with a sized card and a swipe delete button, and editable controls both: it shows the popup
 * trigger or enables swiping. Deleting saves the plan, notifies onPlanRemoved, then either syncs
 * it or marks and updates it, and finally removes the row.
 */
package org.zalrivan.morningdew.plan.adapter

import android.os.Build
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.hide as b
import com.blankj.utilcode.util.visible as g
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.buildMdOrLdUrl
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.loadImageWithDefaultPlaceholder
import org.zalrivan.morningdew.plan.FinishedPlanListActivity
import org.zalrivan.morningdew.plan.PlanDetailActivity
import org.zalrivan.morningdew.plan.PlanListActivity
import org.zalrivan.morningdew.plan.SavedPlanActivity
import org.zalrivan.morningdew.popup.DeletePopup
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.getLocalizedQuantityText
import plandata.savePlan
import plandata.syncPlan
import plandata.updatePlan
import ui.util.setOnClick
import ui.util.viewDpToPx

open class PlanListAdapter() : BaseListAdapter<Plan>(PlanDiffUtilCallback()) {

    /**
     * canShowDeleteDialog is passed on to the detail screen through isShowDeleteDialog whenever a
     * card is tapped.
     */
    constructor(list : List<Plan>, canShowDeleteDialog: Boolean = true) : this() {
        setItems(list as MutableList<Plan>)
        showDeleteDialog = canShowDeleteDialog
    }

    private var showDeleteDialog: Boolean = true

    var mPlanUrl by PreferencesDelegateFactory.create(
        ImageCacheKeys.planImageKey,
        ""
    )

    override fun getLayoutId() = R.layout.item_plan_card_v
    fun isShowDeleteDialog() = showDeleteDialog

    protected open fun getItemWidth(holder: BaseViewHolder): Int {
        // Two cards per row: screen width minus 48 dp, halved; e.g. 1080 px at 3x density gives
        // (1080 − 144) / 2 = 468 px.
        return (holder.itemView.context.getRealScreenWidth() - holder.itemView.viewDpToPx(48)) / 2
    }

    /**
     * Subclasses returning true always take the phone path, even on tablets.
     */
    protected open fun isPopupDelete() = false

    /**
     * Shows the tablet popup trigger and enables swiping on phones; it is read at bind time, so a
     * change only shows after the rows are rebound.
     */
    var editable = false
    /**
     * Called from deletePlan after the plan is saved and before it is synced or marked.
     */
    var onPlanRemoved: ((Plan) -> Unit)? = null

    override fun onBind(holder: BaseViewHolder, item: Plan) {
        holder.setText(R.id.item_title, item.title)
        holder.setText(
            R.id.item_date,
            context.getLocalizedQuantityText(R.plurals.plan_days_full, item.planDays)
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transition names tie this row's image and card to the detail screen's shared-element
            // animation; the root gets a suffix so the two names differ.
            holder.getView<View>(R.id.item_image).transitionName = item.id
            holder.getView<View>(R.id.item_controller).transitionName = item.id + "_root"
        }
        holder.getView<View>(R.id.item_controller).setOnClick {
            if (isClickAllowed()) {
                PlanDetailActivity.startSinglePlan(context, item, null, isShowDeleteDialog())
            }
            // Logging sits outside the tap guard, so it runs on every tap; hosts other than these
            // three activities log nothing.
            if (context is SavedPlanActivity){
                GAEventSendUtil.logSpiritPlanClick(item.title, 5)
            } else if (context is PlanListActivity) {
                GAEventSendUtil.logSpiritPlanClick(item.title, 2)
            } else if (context is FinishedPlanListActivity) {
                GAEventSendUtil.logSpiritPlanClick(item.title, 4)
            }
        }

        if (App.getInstance().isTablet() && !isPopupDelete()) {
            bindViewHolderOnPad(holder, item)
        } else {
            bindViewHolderOnPhone(holder, item)
        }

        context.loadImageWithDefaultPlaceholder(
            item.image.buildMdOrLdUrl(mPlanUrl),
            holder.getView(R.id.item_image)
            )
    }

    private fun bindViewHolderOnPad(holder: BaseViewHolder, item: Plan) {
        val view = holder.getView<View>(R.id.item_popup)
        if (editable) {
            view.g()
        } else {
            view.b()
        }
        view.setOnClick {
            val popup = DeletePopup(context) {
                // The position is read when the popup confirms, not at bind time, so the row
                // currently at that position is the one deleted and removed.
                val pos = holder.relativePosition
                val plan = getItem(pos)
                deletePlan(plan)
                removeItem(pos)
            }
            popup.showPopupWindow(it)
        }
    }

    private fun bindViewHolderOnPhone(holder: BaseViewHolder, item: Plan) {
        val cardWidth = getItemWidth(holder)
        // The image is half as tall as it is wide; e.g. a 468 px card gets a 234 px image.
        val cardHeight = cardWidth / 2
        holder.getView<View>(R.id.item_image).layoutParams.height = cardHeight
        holder.getView<View>(R.id.item_image).layoutParams.width = cardWidth

        val padding: Float = context.resources.getDimension(R.dimen.dp_12)
        val spMargin: Float = context.resources.getDimension(R.dimen.dp_7)
        // Fits the title lines to the image height: a 234 px image with 36 px padding and a 21 px
        // spMargin gives (234 − 36) / 25.2 = 7.86, so 7 lines.
        val maxLines = ((cardHeight - padding) / (spMargin * 1.2)).toInt()
        holder.getView<TextView>(R.id.item_title).maxLines = maxLines

        holder.getView<View>(R.id.item_delete).setOnClick {
            // The plan deleted is the item captured at bind, while the removed row uses the
            // holder's current position.
            deletePlan(item)
            removeItem(holder.relativePosition)
        }
        holder.getView<SwipeMenuLayout>(R.id.swipeMenuLayout).setSwipeEnable(editable)
        // Left swipe opens the menu except in Hebrew or Arabic locales, where the direction is
        // reversed.
        holder.getView<SwipeMenuLayout>(R.id.swipeMenuLayout).setLeftSwipe(!LocaleUtil.isHebrewOrArabic())
    }

    private fun deletePlan(it: Plan) {
        it.savePlan()
        onPlanRemoved?.invoke(it)
        // A plan with sync 1 goes to syncPlan; any other value is overwritten with 3 and written
        // back with updatePlan.
        if (it.sync == 1) {
            syncPlan(it)
        } else {
            it.sync = 3
            it.updatePlan()
        }
    }

}
