/*
 * Keeps one process-wide LifeTreeModel, loaded from the store on first use, or created and saved
 * at once when the store has none. Each mutator edits the in-memory model and then writes it back
 * through saveModel, while liveModel exposes the store's observable copy. Code that changes model
 * fields directly must call saveModel itself to persist them.
 */
package org.zalrivan.morningdew.user.lifeTree

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.api.model.LifeTreeModel
import org.zalrivan.morningdew.user.dataSource.UserRepository

class LifeTree private constructor() {
    private val lifeTreeStore: LifeTreeStore = UserRepository.getInstance().getLifeTreeDao()

    var model: LifeTreeModel = lifeTreeStore.loadModel() ?: LifeTreeModel().also {
        lifeTreeStore.saveModel(it)
    }
        private set

    val liveModel: LiveData<LifeTreeModel>
        get() = lifeTreeStore.observeModel()

    fun resetModel() {
        model = LifeTreeModel()
        saveModel()
    }

    fun updateNeedSync(isNeedSync: Boolean) {
        model.needSync = if (isNeedSync) 1 else 0
        saveModel()
    }

    fun updateDays(totalDays: Int, continuousDays: Int, isUpdateDate: Boolean) {
        model.lifeTree.totalDays = totalDays
        model.lifeTree.continuousDays = continuousDays
        if (isUpdateDate) {
            model.lastDate = System.currentTimeMillis()
        }
        saveModel()
    }

    fun saveModel() {
        lifeTreeStore.saveModel(model)
    }

    companion object {
        /**
         * lazy defers reading the store until the first getInstance call.
         */
        private val instance = lazy { LifeTree() }
        fun getInstance() = instance.value
    }
}
