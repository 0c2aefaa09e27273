/*
 * Specialises the plan card list for finished plans: isPopupDelete returning true sends every
 * bind, even on tablets, through the parent's phone path with its swipe delete button, which then
 * sizes cards with the override below.
 */
package org.zalrivan.morningdew.plan.adapter

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.getScreenMinSize

class FinishedPlanListAdapter : PlanListAdapter() {

    init {
        // finished plans are deleted by a swipe (see isPopupDelete); PlanListAdapter swipes only while editable
        editable = true
    }

    override fun getLayoutId() = if (App.getInstance().isTablet())
        R.layout.item_plan_card_h else R.layout.item_plan_card_v

    override fun getItemWidth(holder: BaseViewHolder): Int {
        return if (App.getInstance().isTablet()) {
            (context.getScreenMinSize() * 0.3).toInt()
        } else {
            super.getItemWidth(holder)
        }
    }

    override fun isPopupDelete(): Boolean {
        return true
    }

}
