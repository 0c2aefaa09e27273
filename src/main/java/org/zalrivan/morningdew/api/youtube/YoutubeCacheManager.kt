/*
 * Two-level cache of Article objects, with an in-memory map in front of JSON files in a youtube
 * folder under the app cache directory. getArticle checks memory first and falls back to
 * loadArticle, which parses the file and fills memory. saveArticle writes the JSON, stamps the
 * file time, updates a running byte total and trims the oldest files once that total passes 5 MB.
 * Entries older than three hours count as missing only while the network is connected, so stale
 * data is still served offline.
 */
package org.zalrivan.morningdew.api.youtube

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

import com.blankj.utilcode.util.FileUtils
import ui.util.isNetworkConnected

import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.util.getAppContext
import org.zalrivan.morningdew.util.GsonHolder

object YoutubeCacheManager {

    private val memoryCache by lazy {
        androidx.collection.SimpleArrayMap<String, Entry>()
    }
    private val cachePath: String by lazy { App.getAppInstance().cacheDir.absolutePath + "/youtube" }
    private val cacheDir by lazy {
        File(App.getAppInstance().cacheDir, "youtube")
    }
    private const val MAX_CACHE_SIZE = 5 * 1024 * 1024L // 5MB缓存限制
    /**
     * Approximate total bytes of the cache files, set by the background scan and adjusted by
     * saveArticle and trimCache.
     */
    private var cacheSize = 0L
    /**
     * Three hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000.
     */
    const val VALIDITY_PERIOD = 3 * 60 * 60 * 1000L

    /**
     * lastModified copies the file timestamp, so memory entries expire on the same clock as their
     * files.
     */
    data class Entry(val article: Article, val lastModified: Long)

    init {
        FileUtils.createOrExistsDir(File(cachePath))
        startCacheSizeScan()
    }

    private fun startCacheSizeScan() {
        Thread { computeCacheSize() }.start()
    }

    @Synchronized
    private fun computeCacheSize() {
        val files = cacheDir.listFiles()
        if (files != null) {
            cacheSize = files.sumOf { it.length() }
        } else {
            cacheSize = 0L
        }
    }

    /**
     * Description variants go into separate files: video abc is stored as abc, and its description
     * variant as abc_des.
     */
    private fun buildCacheKey(videoId: String, isDes: Boolean): String {
        return if (isDes) "${videoId}_des" else videoId
    }

    private fun getCacheFile(key: String) = File(cacheDir, key)

    /**
     * Deletes files oldest first until the total drops to half the limit. For example, 6 MB over a
     * 5 MB cap is trimmed to 2.5 MB or less. A file that fails to delete does not reduce the
     * count.
     */
    private fun trimCache() {
        if (cacheSize > MAX_CACHE_SIZE) {
            val files = cacheDir.listFiles()!!.toList()
                .sortedBy { it.lastModified() }

            for (file in files) {
                val fileSize = file.length()
                if (file.delete()) {
                    cacheSize -= fileSize
                    if (cacheSize <= MAX_CACHE_SIZE / 2) break
                }
            }
        }
    }

    fun initialize() {
        startCacheSizeScan()
    }

    fun loadArticle(key: String): Article? {
        val f = getCacheFile(key)
        if (!f.exists()) {
            return null
        }
        if (isNetworkConnected(getAppContext()) && (System.currentTimeMillis() - f.lastModified()) > VALIDITY_PERIOD) {
            return null
        }
        // 读取
        val buf = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(f))
            val data = CharArray(1024)
            var n = reader.read(data)
            while (n != -1) {
                // A full read appends the whole 1024-char buffer, and a short read appends only
                // its first n chars.
                if (n < 1024) {
                    buf.append(data, 0, n)
                } else {
                    buf.append(data)
                }
                n = reader.read(data)
            }
            reader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // When Gson yields null, nothing is cached and null is returned.
        val article = GsonHolder.gson.fromJson(buf.toString(), Article::class.java)
        article?.let {
            memoryCache.put(key, Entry(article, f.lastModified()))
        }
        return article
    }

    fun getArticle(videoId: String, isDes: Boolean): Article? {
        val key = buildCacheKey(videoId, isDes)
        val entry = memoryCache.get(key)
        val article = entry?.article ?: loadArticle(key)
        // A memory hit is checked against its own stored time. A miss relies on loadArticle, which
        // already applied the same expiry test to the file.
        return if (entry == null) {
            article
        } else if (isNetworkConnected(getAppContext()) && System.currentTimeMillis() - entry.lastModified > VALIDITY_PERIOD) {
            null
        } else {
            article
        }
    }

    fun saveArticles(article: List<Article>, isDes: Boolean = false) {
        article.forEach { saveArticle(it, isDes) }
    }

    @Synchronized
    fun saveArticle(article: Article, isDes: Boolean) {
        val key = buildCacheKey(article.videoId, isDes)
        val f = getCacheFile(key)
        // The old size is captured first so that cacheSize changes by the difference rather than
        // by the full new length.
        val old = if (f.exists()) f.length() else 0L
        var writer: BufferedWriter? = null
        try {
            writer = BufferedWriter(FileWriter(f), 1024)
            writer.write(GsonHolder.gson.toJson(article))
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            writer?.let {
                try {
                    it.flush()
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // This runs even when the write failed, so the timestamp, memory entry and trim still
            // happen.
            val time = System.currentTimeMillis()
            f.setLastModified(time)
            cacheSize += (f.length() - old)
            memoryCache.put(key, Entry(article, time))
            trimCache()
        }
    }
}
