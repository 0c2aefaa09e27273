package org.zalrivan.morningdew.config

import org.zalrivan.morningdew.util.LocaleUtil

/**
 * Cache keys for the latest article and plan images of the current locale.
 */
object ImageCacheKeys {
    /**
     * Built once when the object first loads, so a later locale change keeps the old code.
     */
    val articleImageKey = "article_image_" + LocaleUtil.getSavedLocaleCode()
    val planImageKey = "plan_image_" + LocaleUtil.getSavedLocaleCode()
}
