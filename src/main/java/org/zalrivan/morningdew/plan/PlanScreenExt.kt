package org.zalrivan.morningdew.plan

import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.find.BaseVideoPlayerActivity

/**
 * The tablet flag the plan screens read as a property; the same value as BaseActivity.isPad().
 */
internal val PlanDetailActivity.isPad: Boolean
    get() = App.getInstance().isTablet()

/**
 * The article the video screen plays.
 */
internal fun BaseVideoPlayerActivity.getArticle(): Article = mArticle
