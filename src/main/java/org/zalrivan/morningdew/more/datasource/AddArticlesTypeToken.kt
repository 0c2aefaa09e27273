package org.zalrivan.morningdew.more.datasource

import json.GenericType
import org.zalrivan.morningdew.api.model.Article

/**
 * Keeps List<Article> as a runtime type for deserializing added articles.
 */
class AddArticlesTypeToken : GenericType<List<Article>>()
