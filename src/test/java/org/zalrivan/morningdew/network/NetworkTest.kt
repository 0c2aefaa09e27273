/*
 * Exercises the app's network layer against the servers that StandIns.start() launches before each
 * test and stops after it. AndroidStart.providers() is called once those servers are up. Tests go
 * through AppClient.apiService, AppStart and the getVideoList extension. They read or change
 * server-side state through servers.api and servers.youtube, for example to revoke tokens, set
 * token lifetime or count requests. Asynchronous answers are awaited with idle, which wraps
 * Program.until, and one-shot calls use blockingFirst. goOffline both stops the servers and clears
 * the active network, so cached answers are the only ones left.
 */
package org.zalrivan.morningdew.network

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ProcessLifecycleOwner
import network.subscribeResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.zalrivan.morningdew.AndroidStart
import org.zalrivan.morningdew.Program
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.UpdateToken
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.youtube.YoutubeCacheManager
import org.zalrivan.morningdew.app.AppStart
import org.zalrivan.morningdew.ext.getVideoList
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.YoutubeKeyHelper
import standin.StandIns

/** The app's client (AppClient, its interceptors, the Rx subscribe helper, the YouTube client) against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    /**
     * lateinit because it is assigned in start; every test gets freshly started servers.
     */
    private lateinit var servers: StandIns

    @Before
    fun start() {
        servers = StandIns.start()
        AndroidStart.providers()
    }

    @After
    fun stop() {
        servers.stop()
    }

    /** Runs the main looper until the asynchronous answer is in (at most 30 s). */
    private fun idle(answered: () -> Boolean) = Program.until { answered() }

    private fun goOffline() {
        servers.stop()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the shadow ConnectivityManager's active network makes any check of it report no
        // connection, on top of the servers being unreachable.
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    @Test
    fun appStartBringsTheYoutubeKeyAndServerMessages() {
        AppStart.refreshAppStart()
        // refreshAppStart answers asynchronously into the LiveData, so the test waits for a value
        // before reading it.
        idle { AppStart.getAppStartData().value != null }
        val model = AppStart.getAppStartData().value!!
        assertEquals(200, model.status)
        // The key the app stores must equal the one the server handed out in the app-start answer.
        assertEquals(servers.api.youtubeKey, YoutubeKeyHelper.youtubeKey)
        assertTrue(YoutubeKeyHelper.youtubeKeyEncryptPre.isNotEmpty())
        val messages = UserRepository.instance.getMessagesForUser(UserContext.getInstance().userId)
        var titles: List<String>? = null
        // observeForever needs no lifecycle owner, and the observer stays registered until the
        // test ends.
        messages.observeForever { list -> titles = list.map { it.title } }
        idle { titles != null }
        // Compared as sets because the order of the messages is not part of what is checked.
        assertEquals(setOf("Welcome", "New plan"), titles!!.toSet())
    }

    @Test
    fun signedHeadersAreRenewedOnceAfterA401() {
        // A first successful call leaves UpdateToken holding signed headers, and verifyString is
        // saved to compare after the renewal.
        assertEquals(1, AppClient.apiService.getSections().blockingFirst().status)
        val before = UpdateToken.getInstance().headers["verifyString"]
        // the server forgets its tokens: the client asks verifyPara again and repeats the request once
        servers.api.revokeTokens()
        // blockingFirst returns the answer of the repeated request; three sections means the retry
        // succeeded with new headers.
        val sections = AppClient.apiService.getSections().blockingFirst()
        assertEquals(3, sections.result!!.list.size)
        // A changed verifyString shows that the headers were fetched again, not reused.
        assertNotEquals(before, UpdateToken.getInstance().headers["verifyString"])

        // tokens that expire at once: the one retry also gets 401, which reaches the caller
        servers.api.tokenLifetimeSeconds = -1
        // With a lifetime of -1, the tokens issued on renewal are already expired, so the single
        // retry fails as well.
        servers.api.revokeTokens()
        var code = 0
        // The assertion follows with no wait, so the test expects subscribeResult to have
        // delivered the HTTP code to its error lambda before returning; code stays 0 if neither
        // lambda fires.
        AppClient.apiService.getAboutUs().subscribeResult({ }, { code = it })
        assertEquals(401, code)
    }

    @Test
    fun errorCodesReachTheCaller() {
        var code = 0
        var result: Any? = null
        // An unknown content id sends 404 to the error lambda, and the success lambda never runs,
        // so result stays null.
        AppClient.apiService.getPlanContentDetail("no-such-content").subscribeResult({ result = it }, { code = it })
        assertEquals(404, code)
        assertNull(result)
        // a deleted article answers 410 inside its result
        assertEquals(410, AppClient.apiService.getArticleDetail(224, 0).blockingFirst().body()!!.result!!.status)
        // no server at all: the cache interceptor answers 504 (nothing cached), which reaches onError
        servers.stop()
        // code and result are reused, so the assertion passes only if the new error replaces the
        // earlier 404 with 504.
        AppClient.apiService.getAboutUs().subscribeResult({ result = it }, { code = it })
        assertEquals(504, code)
        assertNull(result)
    }

    @Test
    fun answersAreServedFromTheCacheOffline() {
        // Article 203 starts uncached, so the offline read later proves that this online call
        // stored it.
        assertFalse(AppClient.instance.isArticleCached(203))
        assertEquals(200, AppClient.apiService.getArticleDetail(203, 0).blockingFirst().body()!!.result!!.status)
        assertTrue(AppClient.instance.isArticleCached(203))
        // Clearing the LiveData first lets the wait below tell a new answer from the one already
        // held.
        AppStart.getAppStartData().value = null
        AppStart.refreshAppStart()
        idle { AppStart.getAppStartData().value != null }
        goOffline()
        // Offline, the cached copy of article 203 comes back with HTTP 200.
        val article = AppClient.apiService.getArticleDetail(203, 0).blockingFirst()
        assertEquals(200, article.code())
        assertEquals("Bread for Today 3", article.body()!!.result!!.article.title)
        // Article 204 was never fetched, so offline it gets 504 from the cache path.
        assertEquals(504, AppClient.apiService.getArticleDetail(204, 0).blockingFirst().code())
        // Cleared again, so the offline refresh must produce a new value for the wait to end.
        AppStart.getAppStartData().value = null
        AppStart.refreshAppStart()
        idle { AppStart.getAppStartData().value != null }
        // The YouTube key still arrives offline, from the app-start answer cached by the online
        // refresh above.
        assertEquals(servers.api.youtubeKey, AppStart.getAppStartData().value!!.YoutubeDataKey)
    }

    @Test
    fun videoDetailsComeFromYoutubeOnceThenFromTheCache() {
        // Stores the server's key and initialises the YouTube cache before the first lookup, whose
        // results the second lookup is expected to reuse.
        YoutubeKeyHelper.storeKey(servers.api.youtubeKey)
        YoutubeCacheManager.initialize()
        val owner = ProcessLifecycleOwner.get()
        var shown: List<Article>? = null
        // Only ids and video ids are given; the callback receives the same articles with title and
        // duration filled in from the YouTube server.
        listOf(Article(id = 401, videoId = "sIvideo0001"), Article(id = 402, videoId = "sIvideo0002"))
            .toMutableList().getVideoList(owner) { shown = it }
        idle { shown != null }
        assertEquals(2, shown!!.size)
        assertTrue(shown!![0].title.contains("(video 1)"))
        assertTrue(shown!![0].duration.isNotEmpty())
        // The request count before the second lookup; an unchanged count afterwards shows that
        // video 1 came from the cache.
        val requests = servers.youtube.requestCount
        shown = null
        listOf(Article(id = 401, videoId = "sIvideo0001")).toMutableList().getVideoList(owner) { shown = it }
        idle { shown != null }
        assertEquals(servers.youtube.requestCount, requests)
        assertTrue(shown!![0].title.contains("(video 1)"))
    }
}
