/*
 * Binds the user's own plan cards, each showing the title, an image whose URL is built from a
 * stored preference value, a rounded completion percentage with a progress bar, and either the
 * days left or a started label. Tapping a card opens that plan's detail screen and logs the click,
 * guarded by isClickAllowed against repeated taps.
 */
package org.zalrivan.morningdew.plan.adapter

import android.widget.ProgressBar
import android.widget.TextView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.buildMdOrLdUrl
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.loadImageWithDefaultPlaceholder
import org.zalrivan.morningdew.plan.PlanDetailActivity
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.getLocalizedQuantityText
import plandata.getDaysLeft

class MyPlanListAdapter : BaseAdapter<Plan, BaseViewHolder>() {

    /**
     * Read through a preferences delegate under the plan image key, with an empty-string default,
     * and passed to buildMdOrLdUrl for every item's image.
     */
    private val mPlanUrl by PreferencesDelegateFactory.create(
        ImageCacheKeys.planImageKey,
        ""
    )

    override fun getItemLayoutIds() = intArrayOf(R.layout.item_my_plan_card)

    override fun convertItem(holder: BaseViewHolder, item: Plan, position: Int) {
        holder.setText(R.id.item_title, item.title)
        context.loadImageWithDefaultPlaceholder(
            item.image.buildMdOrLdUrl(mPlanUrl),
            holder.getView(R.id.item_image)
        )
        // Rounds to the nearest percent and caps at 99, so a card never reads 100%: 7 of 10 days
        // gives 70.5 → 70, 29 of 30 gives 97.17 → 97, and 30 of 30 gives 100.5 → 100 → 99. A
        // planDays of zero or less gives 0 and avoids dividing by zero.
        val current = if (item.planDays > 0) {
            ((item.completedDays * 100f) / item.planDays + 0.5f).toInt().coerceAtMost(99)
        } else {
            0
        }

        holder.setText(R.id.item_progress, "$current%")
        holder.getView<ProgressBar>(R.id.progress).progress = current
        val daysLeft = getDaysLeft(item)
        holder.getView<TextView>(R.id.item_days).text =
            if (daysLeft >= 1) {
                holder.itemView.context.getLocalizedQuantityText(R.plurals.my_plan_left_days_template, daysLeft)
            } else {
                holder.itemView.context.getString(R.string.my_plan_started)
            }
        holder.itemView.setOnClickListener {
            // Prevent double click to reach here twice
            if (isClickAllowed()) {
                PlanDetailActivity.startSinglePlan(context, item, null)

                GAEventSendUtil.logSpiritPlanClick(item.title, 3)
            }
        }
    }

}
