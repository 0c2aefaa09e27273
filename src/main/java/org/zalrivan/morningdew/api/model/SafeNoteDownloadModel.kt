package org.zalrivan.morningdew.api.model

/**
 *   ================================================
 *   description: 云端获取笔记的返回数据
 *   ================================================
 */
data class SafeNoteDownloadModel(
        val notebooks: String?,
        val notes: String?,
        val tags: String?,
        val notebookPage: Int?,
        val notePage: Int?,
        val tagPage: Int?
)
