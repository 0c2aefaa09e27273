/*
 * Declares per-language storage of growth words: id listing, bulk insert and clearing, plus lookup
 * by id.
 */
package org.zalrivan.morningdew.user.lifeTree

import org.zalrivan.morningdew.entity.GrowthWords
import org.zalrivan.morningdew.util.LocaleUtil

interface GrowthWordsDao {

    fun getGrowthWordsIdList(lang: String = LocaleUtil.getSavedLocaleCode()): List<Int>

    fun insertAll(words: List<GrowthWords>)

    fun clear(lang: String = LocaleUtil.getSavedLocaleCode())

    fun getGrowthWord(id: Int): GrowthWords?
}
