/*
 * Lets list diffing treat two plans as the same entry when their ids are equal, null-safely via
 * TextUtils.equals, and as unchanged only when the whole objects are equal.
 */
package org.zalrivan.morningdew.plan.adapter

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import org.zalrivan.morningdew.api.model.Plan

class PlanDiffUtilCallback : DiffUtil.ItemCallback<Plan>() {

    override fun areContentsTheSame(oldItem: Plan, newItem: Plan): Boolean {
        return oldItem == newItem;
    }

    override fun areItemsTheSame(oldItem: Plan, newItem: Plan): Boolean {
        return TextUtils.equals(oldItem.id,newItem.id);
    }

}
