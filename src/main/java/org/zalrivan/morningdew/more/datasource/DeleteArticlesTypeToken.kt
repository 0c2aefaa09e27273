package org.zalrivan.morningdew.more.datasource

import json.GenericType
import org.zalrivan.morningdew.api.model.Article

/**
 * Keeps List<Article> as a runtime type for deserializing deleted articles.
 */
class DeleteArticlesTypeToken : GenericType<List<Article>>()
