/*
 * Holds the list of RecommendApp entries from one about-app response.
 */
package org.zalrivan.morningdew.api.model

data class AboutAppModel(
    val recommendApp: List<RecommendApp>
)
