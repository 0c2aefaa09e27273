package org.zalrivan.morningdew.api.model

/**
 *   ================================================
 *   description: 收藏同步
 *   ================================================
 */
data class SafeSyncCollection(
        val version: Int,
        var collectAdd: String?,
        val collectDelete: String?
)
