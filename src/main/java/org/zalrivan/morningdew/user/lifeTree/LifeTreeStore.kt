/*
 * Abstracts persistence of one LifeTreeModel: nullable load, save, and an observable LiveData
 * view.
 */
package org.zalrivan.morningdew.user.lifeTree

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.api.model.LifeTreeModel

interface LifeTreeStore {
    fun loadModel(): LifeTreeModel?
    fun saveModel(model: LifeTreeModel)
    fun observeModel(): LiveData<LifeTreeModel>
}
