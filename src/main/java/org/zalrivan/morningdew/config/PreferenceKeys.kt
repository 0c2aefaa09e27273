package org.zalrivan.morningdew.config

/**
 * The image base-URL preference keys under the names MainActivity and the plan screens use; the
 * same keys as ImageCacheKeys.
 */
object PreferenceKeys {
    val articleUrlKey: String
        get() = ImageCacheKeys.articleImageKey

    val planUrlKey: String
        @JvmName("planUrlKeyValue") get() = ImageCacheKeys.planImageKey

    fun planUrlKey(): String = ImageCacheKeys.planImageKey
}
