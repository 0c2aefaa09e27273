/*
 * Callback that receives a selected plan content, with its list when one is available.
 */
package org.zalrivan.morningdew.plan.adapter

import org.zalrivan.morningdew.api.model.PlanContent

interface PlanContentListener {
    fun onPlanContentSelected(contentList: List<PlanContent>?, planContent: PlanContent)
}
