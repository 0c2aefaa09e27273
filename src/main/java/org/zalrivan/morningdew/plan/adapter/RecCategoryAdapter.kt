/*
 * Binds category entries as fixed-width horizontal cards whose title opens the plan list for that
 * category. The width of each bound card comes from the screen size and the tablet check. Tapping
 * the title passes the category id and title to PlanListActivity.start with the card's context.
 */
package org.zalrivan.morningdew.plan.adapter

import android.annotation.SuppressLint
import android.view.View
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.CategoryBean
import org.zalrivan.morningdew.api.model.RecommendPlanBeanBase
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.plan.PlanListActivity
import ui.util.dpToPx

/**
 * The list passed in must be non-null, because the `!!` throws NullPointerException on null.
 */
class RecCategoryAdapter(list: List<RecommendPlanBeanBase>?) : BaseListAdapter<RecommendPlanBeanBase>(list!!) {


    @SuppressLint("NotifyDataSetChanged")
    override fun setList(list: List<RecommendPlanBeanBase>?) {
        super.setList(list)
        notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.item_rec_category
    }

    override fun convert(holder: BaseViewHolder, item: RecommendPlanBeanBase) {
        // Every item must be a CategoryBean; any other RecommendPlanBeanBase subtype makes this
        // cast throw ClassCastException.
        item as CategoryBean
        holder.setText2(R.id.title, item.title)
        // Tablets fit four per row, e.g. 1600 px from getScreenMaxSize minus 224 px (112dp at
        // 2x) gives 344 px each; phones use 60% of getScreenMinSize.
        val itemWidth: Int =
            if (App.getInstance().isTablet()) {
                (holder.itemView.context.getScreenMaxSize() - 112.dpToPx()) / 4
            } else {
                (holder.itemView.context.getScreenMinSize() * 0.6f).toInt()
            }
        // Only the width is forced here; the container's height stays as the layout defines it.
        holder.getView<View>(R.id.layout_content).layoutParams.width = itemWidth
        // The listener goes on the title view rather than on itemView, so the tap target is the
        // title.
        holder.getView<View>(R.id.title).setOnClickListener {
            PlanListActivity.start(
                holder.itemView.context,
                item.categoryId,
                item.title
            )
        }
    }
}
