/*
 * Wraps the tag data source (db.noteExtraDao) and keeps NoteRepository in step when tags are
 * removed or updated. Like the notebook repository, it is a lazy singleton whose database, data
 * source and note repository are resolved on first use. Titles are made unique through TitleHelper
 * before saving, and a title longer than the max_tag_name_length resource is refused.
 */
package org.zalrivan.morningdew.note.datasource

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.util.getAppContext as getContext
import org.zalrivan.morningdew.storage.AppDatabase
import org.zalrivan.morningdew.util.ChunkIterator
import titles.TitleHelper

class TagRepository {
    private val db: AppDatabase by lazy {
        AppDatabase.getDatabase(App.getInstance())
    }
    private val mTagDao: TagDataSource by lazy {
        db.noteExtraDao
    }
    private val mNoteRepository: NoteRepository by lazy {
        NoteRepository.getInstance()
    }

    companion object {

        @get:JvmName("instance")
        val instance by
            lazy { TagRepository() }

        fun getInstance() = instance
    }

    /**
     * Follows the same rule as the notebook version but uses TitleHelper.indexOfTag; the list of
     * related titles is built even when the original title is kept.
     */
    private fun uniqueTitle(tag: Tag): String {
        val relatedTags = mTagDao.getRelatedTitle(tag.title)
        val relatedTitle = relatedTags.map {
            it.title
        }
        return if (TitleHelper.indexOfTag(relatedTags, tag) != -1) {
            TitleHelper.nextTitle(relatedTitle, tag.title)
        } else {
            tag.title
        }
    }

    /**
     * NoteRepository.removeTag runs first, for every status, before the tag row is touched.
     */
    fun removeTag(item: Tag) {
        NoteRepository.getInstance().removeTag(item)
        // Status 1 is handled directly; any other status is marked 3 with a new update time
        if (item.status == 1) {
            mTagDao.insert(item)
        } else {
            item.updateTime = System.currentTimeMillis()
            item.status = 3
            mTagDao.delete(item)
        }
    }

    /**
     * The tag rows are updated first, and the same list is then passed to
     * NoteRepository.removeTags.
     */
    fun updateTags(tags: MutableList<Tag>) {
        mTagDao.updateAll(tags)
        mNoteRepository.removeTags(tags)
    }

    fun getTagCount() = mTagDao.getMaxOrderNumber()

    fun getAllTags() = mTagDao.getTags()

    fun getTagsByIds(ids: List<String>) = mTagDao.getTagsByIds(ids)

    fun getAllTagsLiveData() = mTagDao.getTagsLD()

    fun getUploadTags() = mTagDao.getUploadTags()

    fun insertTags(tags: List<Tag>) {
        if (tags.isEmpty()) return
        ChunkIterator.forEachChunk(tags.size) { start, endExclusive ->
            mTagDao.insertAll(tags.subList(start, endExclusive))
        }
    }

    /**
     * Unlike saveNotebook, the status moves from 0 to 2 only when the title fits, and updateTime
     * is left unchanged. A too-long title still stays on the object even though false is returned.
     */
    fun saveTag(tag: Tag): Boolean {
        tag.title = uniqueTitle(tag)
        return if (tag.title.length > getContext().resources.getInteger(R.integer.max_tag_name_length)) {
            false
        } else {
            if (tag.status == 0) {
                tag.status = 2
            }
            mTagDao.update(tag)
            true
        }
    }

    fun restoreTags(tags: List<Tag>) {
        mTagDao.deleteAll(tags)
    }

    /**
     * Ids in deleteIds go to deleteByIds and ids in updateIds to removeByIds, and an empty list is
     * skipped. Unlike the notebook version, notes are not touched here.
     */
    fun applyChanges(
        deleteIds: List<String>,
        updateIds: List<String>
    ) {
        if (deleteIds.isNotEmpty()) {
            mTagDao.deleteByIds(deleteIds)
        }
        if (updateIds.isNotEmpty()) {
            mTagDao.removeByIds(updateIds)
        }
    }
}
