package org.zalrivan.morningdew.plan

import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.find.BaseVideoPlayerActivity

/**
 * The article the video screen plays.
 */
internal fun BaseVideoPlayerActivity.getArticle(): Article = mArticle
