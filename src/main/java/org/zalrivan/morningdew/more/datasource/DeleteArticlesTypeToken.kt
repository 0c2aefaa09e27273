/*
 * Gives Gson the full List<Article> type for decoding deleted articles.
 */
package org.zalrivan.morningdew.more.datasource

import com.google.gson.reflect.TypeToken
import org.zalrivan.morningdew.api.model.Article

class DeleteArticlesTypeToken : TypeToken<List<Article>>()
