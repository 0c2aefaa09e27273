package org.zalrivan.morningdew.api.model

/**
 *   ================================================
 *   description: 存储3项同步状态
 *   ================================================
 */
data class SafeNoteSyncStateModel(
        val notebooks: String?,
        val notes: String?,
        val tags: String?,
        val syncUSN: Int?
)
