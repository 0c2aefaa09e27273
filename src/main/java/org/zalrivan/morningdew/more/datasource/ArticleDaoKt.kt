/*
 * Deletes each listed article one at a time by its id and language.
 */
package org.zalrivan.morningdew.more.datasource

import org.zalrivan.morningdew.api.model.Article

fun ArticleDao.deleteArticles(
    list: List<Article>
) {
    if (list.isEmpty()) return
    list.forEach { article ->
        deleteArticle(article.id, article.lang)
    }
}
