/*
 * Declares the tag storage contract: single and bulk CRUD, plus per-user listing, LiveData
 * observation, upload listing, max order number and title search.
 */
package org.zalrivan.morningdew.note.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.user.dataSource.UserContext

interface TagDataSource {
    fun insert(tag: Tag)
    fun insertAll(tags: List<Tag>)

    fun update(tag: Tag)
    fun updateAll(tags: List<Tag>)

    fun delete(tag: Tag)
    fun deleteAll(tags: List<Tag>)
    /**
     * This and removeByIds take only ids, with no user argument, unlike the per-user queries
     * below.
     */
    fun deleteByIds(ids: List<String>)

    fun removeByIds(ids: List<String>)

    fun getTagsByIds(ids: List<String>) : List<Tag>
    fun getTags(userId: String = UserContext.getInstance().userId): List<Tag>
    fun getTagsLD(userId: String = UserContext.getInstance().userId) : LiveData<List<Tag>>
    fun getUploadTags(userId: String = UserContext.getInstance().userId): List<Tag>
    fun getMaxOrderNumber(userId: String = UserContext.getInstance().userId): Int
    fun getRelatedTitle(title: String, userId: String = UserContext.getInstance().userId): List<Tag>
}
