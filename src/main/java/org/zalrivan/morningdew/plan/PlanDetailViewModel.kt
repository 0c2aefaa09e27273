/*
 * Holds lazily created LiveData channels that plan detail screens share for plans, flags and
 * strings. Nothing in this class posts values, so callers both publish and observe them.
 */
package org.zalrivan.morningdew.plan

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import org.zalrivan.morningdew.api.model.Plan

class PlanDetailViewModel(application: Application) : AndroidViewModel(application) {
    val dismissViewPager by lazy { MutableLiveData<Plan>() }
    val showPlanImage by lazy { MutableLiveData<Boolean>() }
    val setPlanImageTransition by lazy { MutableLiveData<Boolean>() }
    val setNeedUpdateData by lazy { MutableLiveData<Boolean>() }
    val forceUpdateData by lazy { MutableLiveData<String>() }
    val planCanShare by lazy { MutableLiveData<Plan>() }
}
