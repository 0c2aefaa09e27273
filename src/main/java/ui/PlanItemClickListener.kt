/*
 * Declares the callback for a tap on a plan item, giving its position, list, plan data, item view
 * and view type.
 */
package ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.api.model.Plan

interface PlanItemClickListener {

    fun onItemClick(
        position: Int,
        recyclerView: RecyclerView,
        dataList: List<Plan>,
        holder: View,
        viewType: Int
    )
}
