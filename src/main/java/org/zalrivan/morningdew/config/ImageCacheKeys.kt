package org.zalrivan.morningdew.config

import org.zalrivan.morningdew.util.LocaleUtil

/**
 * Cache keys for the latest article and plan images of the current locale.
 */
object ImageCacheKeys {
    /**
     * Built once when the object first loads, so a later locale change keeps the old code.
     */
    @get:JvmName("articleImageKeyValue")
    val articleImageKey = "article_image_" + LocaleUtil.savedLocaleCode
    val planImageKey = "plan_image_" + LocaleUtil.savedLocaleCode

    // The other forms the keys are read in.
    val instance: ImageCacheKeys
        get() = this

    fun getArticleImageKey(): String = articleImageKey

    val API_IMAGE_URL: String
        get() = articleImageKey
}
