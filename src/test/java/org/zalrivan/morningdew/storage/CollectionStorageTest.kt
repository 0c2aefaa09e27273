/*
 * Exercises MyCollectionRepository against a Room database whose tables are wiped before each
 * test. One test collects an article and reads it back by id, by type and in full, checking that a
 * collect date is set and the language is the saved locale. The other stores rows that share id 7
 * in two languages and removes by id and language: a row with status 1 goes at once, while one
 * with status 0 stays among local rows but drops out of the type list until clearCollection.
 */
package org.zalrivan.morningdew.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.zalrivan.morningdew.AndroidStart
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository
import org.zalrivan.morningdew.util.LocaleUtil

/** The article collection as the reader screens and the collection list keep it (MyCollectionViewModel). */
@RunWith(RobolectricTestRunner::class)
class CollectionStorageTest {
    /**
     * A getter, so each use reads the repository's current instance.
     */
    private val collection get() = MyCollectionRepository.instance

    @Before
    fun start() {
        AndroidStart.providers()
        // Room's clearAllTables refuses to run on the main thread, so it runs off it.
        offMain { AppDatabase.getDatabase(App.instance).clearAllTables() }
    }

    @Test
    fun collectedArticleShowsInItsTypeList() {
        val liked = collection.getArticleLiveData(203)
        collection.collectArticle(Article(id = 203, title = "Bread for Today 3", type = "article", status = 1))
        // The LiveData taken before the insert still delivers the new row.
        assertEquals("Bread for Today 3", liked.latest()!!.title)
        assertEquals(listOf(203), collection.getArticlesByType("article").latest()!!.map { it.id })
        // A collect date above zero shows the repository stamps it when collecting.
        assertTrue(collection.getAllArticles().single().collectDate > 0)
        assertEquals(LocaleUtil.getSavedLocaleCode(), collection.getAllArticles().single().lang)
    }

    @Test
    fun keyIsIdAndLangAndRemovalFollowsTheSyncStatus() {
        val here = LocaleUtil.getSavedLocaleCode()
        collection.deleteArticles(listOf(
            Article(id = 7, lang = here, type = "video", status = 1),
            Article(id = 7, lang = "zz", type = "video", status = 1),
            Article(id = 8, lang = here, type = "video", status = 0)))
        assertEquals(3, collection.getAllArticles().size)
        // a collection never uploaded (status 1) goes at once, and only in its own language
        collection.removeOrMarkArticle(Article(id = 7, lang = here, status = 1))
        // Only the id 7 row in the current language is removed; the "zz" row stays.
        assertEquals(listOf("zz"), collection.getAllArticles().filter { it.id == 7 }.map { it.lang })
        // one the server has (status 0) is kept as deleted (3) until the upload, then cleared
        collection.removeOrMarkArticle(Article(id = 8, lang = here, type = "video", status = 0))
        assertEquals(listOf(8), collection.getLocalArticles().map { it.id })
        // The row marked deleted stays stored locally but no longer shows in its type's list.
        assertTrue(collection.getArticlesByType("video").latest()!!.none { it.id == 8 })
        collection.clearCollection()
        // clearCollection empties the local rows, including the one marked deleted.
        assertTrue(collection.getLocalArticles().isEmpty())
    }
}
