/*
 * Mirrors three repository LiveData sources into LiveData held by the ViewModel, which screens
 * read through the getters: the in-progress plan list and the finished and saved plan counts.
 * createObservers builds the relaying observers and must run before observe, because observe
 * attaches only observers that exist. Each observe call first detaches the previous observers and
 * resets both counts to 0. It then fetches fresh sources from the PlanRepository singleton and
 * binds each observer to the given lifecycle owner.
 */
package org.zalrivan.morningdew.plan.datasource

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import org.zalrivan.morningdew.api.model.Plan

class MyPlanViewModel(application: Application) : AndroidViewModel(application) {

    private val finishedCountData = MutableLiveData<Int>()
    private val savedCountData = MutableLiveData<Int>()
    private val plansData = MutableLiveData<List<Plan>>()

    private var inProgressPlans: LiveData<List<Plan>>? = null
    private var finishedCount: LiveData<Int>? = null
    private var savedCount: LiveData<Int>? = null
    private var finishedObserver: Observer<Int>? = null
    private var savedObserver: Observer<Int>? = null
    private var plansObserver: Observer<List<Plan>>? = null

    /**
     * A null count is dropped, so the mirrored value keeps whatever was last posted, for example 0
     * after removeObservers.
     */
    private fun updateFinishedCount(value: Int?) {
        if (value != null) {
            finishedCountData.postValue(value)
        }
    }

    private fun updateSavedCount(value: Int?) {
        if (value != null) {
            savedCountData.postValue(value)
        }
    }

    /**
     * Unlike the counts, a null list is forwarded as is.
     */
    private fun updatePlans(value: List<Plan>?) {
        plansData.postValue(value)
    }

    fun getFinishedCountData(): MutableLiveData<Int> {
        return finishedCountData
    }

    fun getPlansData(): MutableLiveData<List<Plan>> {
        return plansData
    }

    fun getSavedCountData(): MutableLiveData<Int> {
        return savedCountData
    }

    fun createObservers() {
        finishedObserver = Observer {
            updateFinishedCount(it)
        }
        savedObserver = Observer {
            updateSavedCount(it)
        }
        plansObserver = Observer {
            updatePlans(it)
        }
    }

    fun observe(owner: LifecycleOwner) {
        removeObservers()
        val planRepository = PlanRepository.getInstance()
        inProgressPlans = planRepository.getLiveInProgressPlans()
        finishedCount = planRepository.getLiveFinishedPlanCount()
        savedCount = planRepository.getLiveSavedPlanCount()
        // Attaching is skipped whenever the source already has any observer.
        if (finishedObserver != null && !finishedCount!!.hasObservers()) {
            finishedCount?.observe(owner, finishedObserver!!)
        }
        if (savedObserver != null && !savedCount!!.hasObservers()) {
            savedCount?.observe(owner, savedObserver!!)
        }
        if (plansObserver != null && !inProgressPlans!!.hasObservers()) {
            inProgressPlans?.observe(owner, plansObserver!!)
        }
    }

    /**
     * Dereferences the observers with !!, so once a source has been set this needs createObservers
     * to have run. The counts reset to 0 through postValue, which reaches the main thread later,
     * while the plan list keeps its last value.
     */
    fun removeObservers() {
        finishedCount?.removeObserver(finishedObserver!!)
        savedCount?.removeObserver(savedObserver!!)
        inProgressPlans?.removeObserver(plansObserver!!)
        finishedCountData.postValue(0)
        savedCountData.postValue(0)
    }
}
