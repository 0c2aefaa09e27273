package org.zalrivan.morningdew.api.model

/**
 *   ================================================
 *   description: 收藏同步
 *   ================================================
 */
data class SyncCollectionModel(
    val version: Int,
    var collectAdd: List<Article>,
    val collectDelete: List<Article>
)
