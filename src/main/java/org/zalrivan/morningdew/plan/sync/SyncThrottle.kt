/*
 * Keeps in-memory timestamps that throttle three kinds of sync. Each isXExpired call is true once
 * more than its timeout has passed since the matching mark call: retryDelayMillis for lists and
 * requestTimeoutMillis for the other two. Every timestamp starts at 0, so each check passes until
 * its first mark. resetPlanSync forces the next plan check to pass.
 */
package org.zalrivan.morningdew.plan.sync

import org.zalrivan.morningdew.config.Timeouts

object SyncThrottle {
    private var listSyncTime: Long = 0
    private var planSyncTime: Long = 0
    private var updateSyncTime: Long = 0

    fun isListSyncExpired(): Boolean {
        return System.currentTimeMillis() - listSyncTime > Timeouts.retryDelayMillis
    }

    fun markListSynced() {
        listSyncTime = System.currentTimeMillis()
    }

    fun isPlanSyncExpired(): Boolean {
        return System.currentTimeMillis() - planSyncTime > Timeouts.requestTimeoutMillis
    }

    fun markPlanSynced() {
        planSyncTime = System.currentTimeMillis()
    }

    fun resetPlanSync() {
        planSyncTime = 0
    }

    fun isUpdateSyncExpired(): Boolean {
        return System.currentTimeMillis() - updateSyncTime > Timeouts.requestTimeoutMillis
    }

    fun markUpdateSynced() {
        updateSyncTime = System.currentTimeMillis()
    }
}
