/*
 * Declares the storage contract for a user's notebooks: listing, lookup by id, LiveData
 * observation, max order, title search, upload state and bulk or single CRUD. Queries and id-based
 * bulk calls default userId to UserContext's current user, while single-entity insert, update and
 * delete take no user argument.
 */
package org.zalrivan.morningdew.note.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.user.dataSource.UserContext

interface NotebookDataSource {
    /**
     * Kotlin evaluates this default on each call that omits userId, so the user current at call
     * time is used.
     */
    fun getNotebooks(userId: String = UserContext.getInstance().userId): List<Notebook>

    fun getNotebooksByIds(ids: List<String>, userId: String = UserContext.getInstance().userId): List<Notebook>

    fun getNotebookLDById(id: String, userId: String = UserContext.getInstance().userId): LiveData<Notebook?>

    fun getUploadNotebooks(userId: String = UserContext.getInstance().userId): List<Notebook>

    fun getMaxOrder(userId: String = UserContext.getInstance().userId): Int

    fun getRelatedTitle(title: String, userId: String = UserContext.getInstance().userId): List<Notebook>

    fun insert(notebook: Notebook)

    fun insertAll(notebooks: List<Notebook>)

    fun updateUploadAfter(ids: List<String>, userId: String = UserContext.getInstance().userId)

    fun update(notebook: Notebook)

    fun updateAll(notebooks: List<Notebook>)

    fun delete(notebook: Notebook)

    fun deleteAll(notebooks: List<Notebook>)

    fun deleteByIds(ids: List<String>, userId: String = UserContext.getInstance().userId)

    fun getNotebookById(notebookId: String, userId: String = UserContext.getInstance().userId): Notebook?

    fun getDefaultNotebook(userId: String = UserContext.getInstance().userId): Notebook?

    fun getNotebooksLD(userId: String = UserContext.getInstance().userId): LiveData<List<Notebook>>
}
