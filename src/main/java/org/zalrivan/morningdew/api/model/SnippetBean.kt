/*
 * Groups a resource id bean with publish time, title and description.
 */
package org.zalrivan.morningdew.api.model

data class SnippetBean(
        val resourceId: ResourceIdBean,
        val publishedAt: String,
        val title: String,
        val description: String
)
