/*
 * Holds nullable image URL, growth and text strings plus a version defaulting to 0.
 */
package org.zalrivan.morningdew.api.model

data class SafeLifeTree(var imageUrl: String?, var growth: String?, var text:String? = null,  var version: Int = 0) {

}
