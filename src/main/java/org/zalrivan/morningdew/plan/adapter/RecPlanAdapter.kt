/*
 * Binds plans as horizontal image cards sized from the screen, with a 2:1 image whose URL is built
 * from a stored preference value. A tap passes through isClickAllowed, then reports the owning row
 * position, the parent RecyclerView, the whole list, the image view and the item's index to
 * onPlanClick, and logs an analytics event. planPosition and onPlanClick are read when the tap
 * happens, not at bind time, so the owner can update them on a reused adapter.
 */
package org.zalrivan.morningdew.plan.adapter

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.RecommendPlanBeanBase
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.buildMdOrLdUrl
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.loadImageWithPlaceholder
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.PlanItemClickListener
import ui.util.dpToPx
import ui.util.setOnClick

class RecPlanAdapter(list: List<RecommendPlanBeanBase>?) : BaseListAdapter<RecommendPlanBeanBase>(list!!) {

    /**
     * Backed by the preference under ImageCacheKeys.planImageKey; each read goes through the
     * delegate, once per bind.
     */
    private var mPlanImage: String by PreferencesDelegateFactory.create(
        ImageCacheKeys.planImageKey,
        ""
    )

    /**
     * Index of the enclosing section in the outer list, sent as the first argument of onItemClick.
     */
    var planPosition = 0
    var onPlanClick: PlanItemClickListener? = null

    @SuppressLint("NotifyDataSetChanged")
    override fun setList(list: List<RecommendPlanBeanBase>?) {
        super.setList(list)
        notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.item_rec_plan
    }

    override fun convert(holder: BaseViewHolder, item: RecommendPlanBeanBase) {
        // Every item must be a Plan, or this cast throws ClassCastException.
        item as Plan
        holder.setText2(R.id.tv_title, item.title)
        // Tablets fit two per row after subtracting 96dp; phones use 85% of
        // getScreenMinSize.
        val itemWidth: Int =
            if (App.getInstance().isTablet()) {
                (holder.itemView.context.getScreenMaxSize() - 96.dpToPx()) / 2
            } else {
                (holder.itemView.context.getScreenMinSize() * 0.85f).toInt()
            }
        holder.getView<View>(R.id.image).layoutParams.width = itemWidth
        // Height is half the width; for example, a 1080 px phone gives 918 px by 459 px.
        holder.getView<View>(R.id.image).layoutParams.height = itemWidth / 2
        // The title uses the image's width, so its text wraps inside the card.
        holder.getView<View>(R.id.tv_title).layoutParams.width = itemWidth
        // transitionName exists from API 21; setting it to the plan id lets a shared-element
        // transition match this image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.getView<View>(R.id.image).transitionName = item.id
        }
        holder.itemView.context.loadImageWithPlaceholder(
            item.image.buildMdOrLdUrl(mPlanImage),
            holder.getView<ImageView>(R.id.image)
        )
        holder.itemView.setOnClick {
            if (isClickAllowed()) {
                // The cast to List<Plan> is unchecked. indexOf returns the first equal element, or
                // -1 if the item is gone, so duplicate plans report the earlier index.
                onPlanClick?.onItemClick(
                    planPosition,
                    holder.itemView.parent as RecyclerView,
                    dataList as List<Plan>,
                    holder.getView(R.id.image),
                    dataList.indexOf(item)
                )
                GAEventSendUtil.logSpiritPlanClick(item.title, 1)
            }
        }
    }
}
