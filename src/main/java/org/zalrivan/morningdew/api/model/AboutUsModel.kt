/*
 * Holds the single content string of one about-us response.
 */
package org.zalrivan.morningdew.api.model

data class AboutUsModel(
    val content: String
)
