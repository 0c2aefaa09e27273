/*
 * Builds the recommend home screen as a vertical list of sections. Each RecommendPlanHomeBean's
 * type selects one of three kinds: a titled category with its plans, a row of categories, or a row
 * of plans. Each section holds a nested horizontal RecyclerView. Its child adapter is created
 * once, together with a GallerySnapHelper, and on rebind the same adapter receives the new list
 * and row position. The listener is copied into a child plan adapter only when that adapter is
 * created, so it has to be set before those sections first bind.
 */
package org.zalrivan.morningdew.plan.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brameno.GallerySnapHelper
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.CategoryListBean
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.RecommendPlanBeanBase
import org.zalrivan.morningdew.api.model.RecommendPlanHomeBean
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.setHorizontalPadding
import org.zalrivan.morningdew.plan.PlanListActivity
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.PlanItemClickListener
import ui.util.dpToPx

class RecommendAdapter(list: List<RecommendPlanHomeBean>?) :
    BaseAdapter<RecommendPlanHomeBean, BaseViewHolder>() {
    /**
     * A later change to this listener does not reach child adapters that already exist, because
     * the reuse branches never reassign onPlanClick.
     */
    var listener: PlanItemClickListener? = null

    override fun getDefItemViewType(position: Int): Int {
        // The type is used directly as the view type. Only 0, 1 and 2 match a branch in convert,
        // and any other value binds nothing there.
        return getItem(position).type
    }

    init {
        setData(list)
    }

    override fun getItemLayoutIds(): IntArray {
        // Types 1 and 2 share item_rec_home_list and both hold recycler_view, so convert tells
        // them apart only by type.
        return intArrayOf(R.layout.item_rec_home_category, R.layout.item_rec_home_list, R.layout.item_rec_home_list)
    }

    override fun convert(holder: BaseViewHolder, item: RecommendPlanHomeBean, position: Int) {
        // The branch follows the type and not the class, so a type-0 item that is not a
        // CategoryListBean fails at the cast below.
        when (getDefItemViewType(position)) {
            // a category with its plans
            0 -> {
                // Tablets show one title line and phones show two.
                holder.getView<TextView>(R.id.title).maxLines = if (App.getInstance().isTablet()) 1 else 2

                item as CategoryListBean
                holder.setText2(R.id.title, item.title)
                // Tapping the title area opens that category's full list and logs the category
                // title.
                holder.getView<View>(R.id.layout_title).setOnClickListener {
                    PlanListActivity.start(
                        it.context,
                        item.categoryId,
                        item.title
                    )
                    GAEventSendUtil.logSpiritPlanMoreCategory(item.title)
                }
                // A recycled holder keeps its nested adapter, so the adapter and snap helper are
                // created only when none is set.
                if (holder.getView<RecyclerView>(R.id.recycler_view_plan).adapter == null) {
                    holder.getView<RecyclerView>(R.id.recycler_view_plan).adapter =
                        RecPlanListAdapter(item.planList).apply {
                            // The outer position is stored so the child can report which section
                            // was tapped.
                            planPosition = position
                            onPlanClick = this@RecommendAdapter.listener
                        }
                    GallerySnapHelper().attachToRecyclerView(holder.getView(R.id.recycler_view_plan))
                } else {
                    (holder.getView<RecyclerView>(R.id.recycler_view_plan).adapter as RecPlanListAdapter)
                        .apply {
                            // The reused adapter gets the new position and list but keeps the
                            // onPlanClick it was created with; the cast of planList is unchecked.
                            planPosition = position
                        }.setList(
                            item.planList as MutableList<Plan>?
                        )
                }
            }
            // a row of categories
            1 -> {
                // Extra side padding is added only on tablets; on phones the layout's padding
                // stays.
                if (App.getInstance().isTablet()) holder.getView<View>(R.id.recycler_view)
                    .setHorizontalPadding(
                        16.dpToPx()
                    )

                holder.getView<RecyclerView>(R.id.recycler_view).let {
                    if(it.adapter == null) {
                        // item.list must be non-null and contain CategoryBean items, as
                        // RecCategoryAdapter requires.
                        it.adapter = RecCategoryAdapter(item.list)
                        GallerySnapHelper().attachToRecyclerView(it)
                    } else (it.adapter as RecCategoryAdapter).setList(item.list as MutableList<RecommendPlanBeanBase>?)
                }
            }
            // a row of plans
            2 -> {
                holder.getView<RecyclerView>(R.id.recycler_view).let {
                    if(it.adapter == null) {
                        // item.list must be non-null and hold only Plan items, or RecPlanAdapter's
                        // constructor or cast throws.
                        it.adapter = RecPlanAdapter(item.list).apply {
                            planPosition = position
                            onPlanClick = this@RecommendAdapter.listener
                        }
                        GallerySnapHelper().attachToRecyclerView(it)
                    } else (it.adapter as RecPlanAdapter).apply {
                        // Only the position and list are refreshed; the listener from creation
                        // stays.
                        planPosition = position
                    }.setList(item.list as MutableList<RecommendPlanBeanBase>?)
                }
            }
        }
    }
}
