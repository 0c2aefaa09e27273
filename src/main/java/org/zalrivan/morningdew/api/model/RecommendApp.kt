/*
 * Immutable record of an app's id, name, icon, link and info text.
 */
package org.zalrivan.morningdew.api.model

data class RecommendApp(
    val appId: String,
    val name: String,
    val icon: String,
    val url: String,
    val info: String
)
