/*
 * Lists plan days, each row holding a nested list of that day's entries through
 * PlanContentAdapter. showDate drives both looks and interaction: it shows the date, and when the
 * day is also readable the row gets dark text, elevation and the unlocked background; it also
 * becomes the nested adapter's editMode. onPlanContentClick must be set before the first bind,
 * because it is copied into each nested adapter when that adapter is created. Diffing identifies a
 * day by dayNum and date together and compares its content by equality.
 */
package org.zalrivan.morningdew.plan.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.PlanContentExt
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.view.itemdecoration.DividerDecoration
import ui.util.dpToPx

class PlanContentExtAdapter(list : List<PlanContentExt>) : BaseListAdapter<PlanContentExt>(
    object : DiffUtil.ItemCallback<PlanContentExt>() {
        override fun areContentsTheSame(oldItem: PlanContentExt, newItem: PlanContentExt): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: PlanContentExt, newItem: PlanContentExt): Boolean {
            // Both fields must match, so day 3 whose date changed counts as one removal and one
            // insertion rather than an update.
            return oldItem.dayNum == newItem.dayNum && oldItem.date == newItem.date
        }
    }
) {

    // Read in onBind whenever a nested adapter is created; binding before it is assigned throws,
    // since it is lateinit.
    lateinit var onPlanContentClick: PlanContentListener

    var showDate: Boolean = false

    init {
        // Hands the constructor list to the base class, which was built with the diff callback
        // above.
        setItems(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_plan_content_ext
    }

    override fun onBind(holder: BaseViewHolder, item: PlanContentExt) {
        val text = context.getString(R.string.day_title_template2, item.dayNum.toString())
        holder.setText(R.id.item_day, text)
        if (showDate) {
            holder.setText(R.id.item_date, item.date)
        } else {
            holder.setText(R.id.item_date, "")
        }
        if (showDate && item.canRead) {
            holder.getView<TextView>(R.id.item_day).setTextColor(
                ContextCompat.getColor(context, R.color.color_222222)
            )
            // A readable day is raised by 3 dp converted to pixels; the other branch resets it to
            // 0 because row views are recycled.
            holder.getView<carbon.widget.RecyclerView>(R.id.item_recycler_view).elevation = dpToPx(3).toFloat()
        } else {
            holder.getView<TextView>(R.id.item_day).setTextColor(
                ContextCompat.getColor(context, R.color.color_999999)
            )
            holder.getView<carbon.widget.RecyclerView>(R.id.item_recycler_view).elevation = 0f
        }
        // Exactly the negation of the condition above, so the locked background goes with the grey
        // text and zero elevation.
        if (!showDate || !item.canRead) {
            holder.getView<View>(R.id.item_recycler_view).background =
                ContextCompat.getDrawable(context, R.drawable.shape_plan_content_bg_lock)
        } else {
            holder.getView<View>(R.id.item_recycler_view).background =
                ContextCompat.getDrawable(context, R.drawable.shape_plan_content_bg)
        }
        // A nested adapter is created once per row view and reused on recycling; editMode and
        // listener are fixed at creation, so later changes to showDate or onPlanContentClick reach
        // only newly created rows, while reused rows just receive the new entries.
        if (holder.getView<RecyclerView>(R.id.item_recycler_view).adapter == null) {
            val adapter = PlanContentAdapter(item.planContentList)
            adapter.editMode = showDate
            adapter.listener = onPlanContentClick
            holder.getView<RecyclerView>(R.id.item_recycler_view).adapter = adapter
        } else {
            (holder.getView<RecyclerView>(R.id.item_recycler_view).adapter as PlanContentAdapter)
                .setItems(item.planContentList)
        }
        // Removes the decoration added by an earlier bind of this recycled row, so dividers don't
        // pile up; one is added per bind, so removing index 0 is enough.
        if (holder.getView<RecyclerView>(R.id.item_recycler_view).itemDecorationCount>0) {
            holder.getView<RecyclerView>(R.id.item_recycler_view).removeItemDecorationAt(0)
        }
        val decoration = object : DividerDecoration(context, 1) {
            override fun isDividerNeeded(parent: RecyclerView?, view: View?): Boolean {
                var needed = true
                // A null parent, view or adapter throws at a !! and is caught here, leaving needed
                // true so the divider is still drawn.
                try {
                    if (parent!!.layoutManager is LinearLayoutManager) {
                        // No divider after the last item
                        needed = parent.getChildAdapterPosition(view!!) != parent.adapter!!.itemCount - 1
                    } else {
                        needed = super.isDividerNeeded(parent, view)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return needed
            }
        }
        // The divider drawable depends on showDate; the !! throws if the resource cannot be
        // loaded.
        val drawable = ContextCompat.getDrawable(
            context, if (showDate) {
                R.drawable.shape_plan_content_item_divider_show_date
            } else {
                R.drawable.shape_plan_content_item_divider
            }
        )!!
        decoration.setDivider(drawable)
        holder.getView<RecyclerView>(R.id.item_recycler_view).addItemDecoration(decoration)
    }

}
