// Stand-in for the app's API server (https://prod.example/dailyDevotion/ and
// https://test.example/dailyDevotion/): every endpoint of api/IApiService, answered from
// StandInData and from what the app posts (users, plans, notes, collections, growth, messages,
// feedback, FCM tokens), which it keeps per user in memory.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class ApiStandIn {

    /** The secret seed the app signs its token headers with (RsaKeys.secretSeed); also the AES key. */
    private val secretSeed = "YOUR_SECRET_SEED"

    /** The public half of the key pair whose private half the app holds (RsaKeys.privateKey). */
    private val appPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxJpi+eo8uVXuIMv9N8nYrvFDQZn/t4MnPEl0jgxlHsyZesCVLKaEHOCZeav/Sdxuj2jKs7Kyxb81zZ/D8hu0V+gGxP4h6zJnf5R7Wlsdssx2Ql0ziQvE9LpeckIi7ZJrUq7UVDkONgyhshLBjZXxSaDTP58TQx8Msj0aq2pwQKQIDAQAB"

    /** The YouTube Data API key this server hands out; YoutubeStandIn accepts only it. */
    val youtubeKey = "stand-in-youtube-key"

    /** Seconds a verifyPara answer stays valid. */
    var tokenLifetimeSeconds = 3600

    private val gson = Gson()
    private val pageSize = 10
    private val basePath = "/dailyDevotion/"

    private class Token(val timeMillis: String, val expiresAt: Long)

    class UserState {
        var profile: JsonObject? = null
        val registrations = CopyOnWriteArrayList<String>()
        var planVersion = 0
        var userPlan: String? = null
        var userFinishPlan: String? = null
        var userDailyPlan: String? = null
        var collectionVersion = 0
        /** title -> (version of the change, the article as posted, deleted?) */
        val collection = LinkedHashMap<String, Triple<Int, JsonObject, Boolean>>()
        var usn = 0
        /** kind ("notebooks", "notes", "tags") -> guid -> record with its "usn" */
        val noteRecords = LinkedHashMap<String, LinkedHashMap<String, JsonObject>>()
        var totalDays = 0
        var continuousDays = 0
        val messages = CopyOnWriteArrayList<Map<String, Any?>>()
    }

    private val tokens = ConcurrentHashMap<String, Token>()
    val users = ConcurrentHashMap<String, UserState>()
    val registrations = CopyOnWriteArrayList<Map<String, Any?>>()
    val feedback = CopyOnWriteArrayList<String>()
    val fcmTokens = CopyOnWriteArrayList<String>()
    val notificationStatistics = CopyOnWriteArrayList<String>()
    private var clientCount = 0

    /** Forgets every issued verifyString, so the next request gets a 401. */
    fun revokeTokens() = tokens.clear()

    private fun user(id: String): UserState = users.getOrPut(id) {
        UserState().apply {
            // message and content go out AES-encrypted with the shared key, as in a push message
            messages += mapOf("id" to 1, "title" to "Welcome", "message" to aesEncrypt("Welcome to Morning Dew."),
                "content" to aesEncrypt("<p>Thank you for joining. A new reading waits every morning.</p>"), "type" to 1,
                "time" to System.currentTimeMillis() - 2 * 86_400_000L)
            messages += mapOf("id" to 2, "title" to "New plan", "message" to aesEncrypt("A new reading plan is out."),
                "content" to aesEncrypt("<p>Try the plan ${StandInData.plans[0].title}.</p>"), "type" to 2,
                "time" to System.currentTimeMillis() - 86_400_000L)
        }
    }

    fun handle(request: StandInRequest): StandInResponse {
        if (request.path.startsWith("/images/")) {
            return StandInResponse(200, PNG, contentType = "image/png")
        }
        if (!request.path.startsWith(basePath)) {
            return StandInResponse(404, "{\"status\":404,\"error\":\"not found\"}")
        }
        val endpoint = request.path.removePrefix(basePath)
        if (endpoint == "v1/verifyPara") {
            return verifyPara()
        }
        if (!validToken(request)) {
            return StandInResponse(401, "{\"status\":401,\"error\":\"invalid token\"}")
        }
        return route(endpoint, request) ?: StandInResponse(404, "{\"status\":404,\"error\":\"unknown endpoint\"}")
    }

    private fun route(endpoint: String, r: StandInRequest): StandInResponse? = when (endpoint) {
        "v2/home/getHomePage" -> ok(home())
        "v1/GodWordList" -> ok(page(StandInData.godWords, r.int("page")).let { mapOf("nextPage" to it.first, "postList" to it.second) })
        "v2/find/sections" -> ok(mapOf("list" to StandInData.sections.map { mapOf("section" to it.first, "title" to it.second) }))
        "v2/find/sectionFeed" -> sectionFeed(r.param("section") ?: "")
        "v1/find/categoryFeed" -> ok(categoryFeed(r.param("category") ?: "", r.int("page")))
        "v1/find/article" -> article(r.int("id"), r.param("lang"))
        "v1/find/articleSearch" -> ok(search(r.param("keyword") ?: "", r.param("type") ?: "", r.int("page")))
        "v1/anonymous.registered" -> register(r, "anonymous", r.param("anonymousData"))
        "v1/google.registered" -> register(r, "google", r.param("googleData"))
        "v1/facebook.registered" -> register(r, "facebook", r.param("facebookData"))
        "v1/userGoLogin" -> register(r, "googleLogin", r.param("userSignature"))
        "v1/userFbLogin" -> register(r, "facebookLogin", r.param("userSignature"))
        "v1/userUpdate" -> userUpdate(r)
        "v1/getCollection.collection" -> getCollection(r)
        "v1/setCollection.collection" -> setCollection(r)
        "v1/update.collection" -> updateCollection(r.param("userCollection") ?: "")
        "v1/getLocalGrowth.userGrowth" -> ok(growth(r.int("totalDays"), r.int("continuousDays")))
        "v1/getGrowth.userGrowth" -> onlineGrowth(r)
        "v1/getMessage" -> ok(mapOf("result" to messagesOf(r.param("userId"), r.param("deviceId"))))
        "v1/fcm/syncToken" -> { fcmTokens += r.param("fcmData") ?: ""; ok(mapOf("status" to 200)) }
        "v1/fcm/statistics" -> { notificationStatistics += r.param("notificationId") ?: ""; ok(mapOf("status" to 200)) }
        "v1/getYouTubeKey" -> ok(mapOf("status" to 200, "key" to youtubeKey))
        "v1/aboutApp" -> ok(mapOf("recommendApp" to recommendApps()))
        "v1/aboutUs" -> ok(mapOf("content" to StandInData.aboutUs))
        "v2/AppStart" -> appStart(r)
        "v1/sendFeedBack" -> { feedback += aesDecrypt(r.param("feedbackData") ?: ""); ok(mapOf("status" to 200)) }
        "v1/note/getSyncState.userNoteSync" -> ok(mapOf("syncUSN" to userOf(r).usn))
        "v1/note/download.userNoteSync" -> downloadNotes(r)
        "v1/note/upload.userNoteSync" -> uploadNotes(r)
        "v1/note/getContent.userNoteSync" -> noteContent(r)
        "v1/plan/planHome" -> ok(planHome())
        "v1/plan/planList" -> ok(planPage(StandInData.plans.filter { it.categoryId == r.param("categoryId") }, r.int("page")))
        "v1/plan/planSearch" -> ok(planPage(StandInData.plans.filter { it.title.contains(r.param("keyword") ?: "", true) }, r.int("page")))
        "v1/plan/planDetail" -> planDetail(r.param("id") ?: "")
        "v1/plan/planDetailContent" -> planContent(r.param("id") ?: "")
        "v1/update.userPlan" -> ok(planPage(StandInData.plans.filter { (r.param("planIds") ?: "").contains(it.id) }, 1).plus("nextPage" to 0))
        "v1/get.userPlan" -> userOf(r).let { ok(mapOf("userPlan" to it.userPlan, "userFinishPlan" to it.userFinishPlan, "userDailyPlan" to it.userDailyPlan, "version" to it.planVersion)) }
        "v1/set.userPlan" -> setUserPlan(r)
        else -> null
    }

    // ---- answers ----

    private fun json(value: Any?): StandInResponse = StandInResponse(200, gson.toJson(value))

    private fun ok(result: Any?): StandInResponse = json(mapOf("status" to 1, "result" to result))

    private fun fail(code: Int, message: String): StandInResponse = json(mapOf("status" to code, "error" to message))

    private fun StandInRequest.int(name: String): Int = param(name)?.toIntOrNull() ?: 0

    /** Pages are counted from 1 (0 asks for the first page too); nextPage 0 means there is no more. */
    private fun <T> page(list: List<T>, page: Int): Pair<Int, List<T>> {
        val p = if (page < 1) 1 else page
        val from = (p - 1) * pageSize
        if (from >= list.size) return 0 to emptyList()
        val to = minOf(list.size, from + pageSize)
        return (if (to < list.size) p + 1 else 0) to list.subList(from, to)
    }

    /** "status" 0 marks an article the server has deleted (the collection lists ask to remove those). */
    private fun articleJson(item: Item, withContent: Boolean = false): Map<String, Any?> = mapOf(
        "id" to item.id, "type" to item.type, "title" to item.title, "summary" to item.summary,
        "thumbnail" to "${item.type}_${item.id}.png", "date" to item.date, "videoId" to item.videoId,
        "content" to if (withContent) item.content else "",
        "share" to "${item.title} https://www.app.example/share.php?id=${item.id}",
        "status" to if (item.deleted) 0 else 1
    )

    private fun planArticleJson(plan: StandInPlan): Map<String, Any?> = mapOf(
        "id" to plan.id.removePrefix("plan").toInt(), "planId" to plan.id, "type" to "plan", "title" to plan.title,
        "thumbnail" to "${plan.id}.png", "planDays" to plan.days.size, "status" to 1
    )

    private fun planJson(plan: StandInPlan): Map<String, Any?> = mapOf(
        "id" to plan.id, "title" to plan.title, "image" to "${plan.id}.png", "planDays" to plan.days.size,
        "version" to plan.version
    )

    private fun visible(category: String): List<Item> =
        StandInData.allItems.filter { it.category == category && !it.deleted }

    private fun home(): Map<String, Any?> = mapOf(
        "articleUrl" to "/images/article/",
        "planUrl" to "/images/plan/",
        "imageUrl" to "/images/",
        "growthUrl" to "/images/growth",
        "lastDays" to 1,
        "list" to listOf(
            row("Word for today", "godword", "dailyGodWord", StandInData.godWords.take(1)),
            row("Devotions", "devotion", "article", visible("devotion").take(4), 2),
            row("Videos", "worship", "video", visible("worship").take(4), 2),
            mapOf("categoryTitle" to "Reading plans", "category" to "plans", "type" to "plan", "nextPage" to 0,
                "postList" to StandInData.plans.take(4).map { planArticleJson(it) })
        )
    )

    private fun row(title: String, category: String, type: String, items: List<Item>, nextPage: Int = 0,
                    subCategory: List<Map<String, Any?>>? = null): Map<String, Any?> = mapOf(
        "categoryTitle" to title, "category" to category, "type" to type, "nextPage" to nextPage,
        "postList" to items.map { articleJson(it, it.type == "dailyGodWord") }, "subCategory" to subCategory
    )

    private fun sectionFeed(section: String): StandInResponse {
        val list = when (section) {
            "featured" -> listOf(
                row("Highlights", "life", "banner", visible("life").take(3)),
                row("Devotions", "devotion", "article", visible("devotion").take(4), 2),
                row("Life", "life", "article", visible("life").take(4), 2)
            )
            "videos" -> StandInData.videoCategories.map { (category, title) ->
                row(title, category, "video", visible(category).take(4), 2,
                    StandInData.videoCategories.map { (c, t) -> mapOf("title" to t, "category" to c, "nextPage" to 2, "list" to visible(c).take(pageSize).map { articleJson(it) }) })
            }
            "scripture-daily" -> listOf(row("Scripture", "scripture", "article", visible("scripture").take(pageSize), 2))
            else -> return fail(404, "no such section")
        }
        return ok(mapOf("articleUrl" to "/images/article/", "planUrl" to "/images/plan/",
            "imageUrl" to "/images/", "lastDays" to 1, "list" to list, "growthUrl" to ""))
    }

    private fun categoryFeed(category: String, page: Int): Map<String, Any?> {
        val (next, items) = page(visible(category), page)
        return mapOf("imageUrl" to "/images/article/", "nextPage" to next, "list" to items.map { articleJson(it) })
    }

    private fun search(keyword: String, type: String, page: Int): Map<String, Any?> {
        val found = StandInData.allItems.filter {
            !it.deleted && (type.isEmpty() || it.type == type) &&
                    (it.title.contains(keyword, true) || it.summary.contains(keyword, true))
        }
        val (next, items) = page(found, page)
        return mapOf("imageUrl" to "/images/article/", "nextPage" to next, "list" to items.map { articleJson(it) })
    }

    private fun article(id: Int, lang: String?): StandInResponse {
        val item = StandInData.allItems.firstOrNull { it.id == id } ?: return fail(404, "no such article")
        if (item.deleted) {
            return ok(mapOf("status" to 410))
        }
        val recommend = StandInData.allItems.filter { it.type == item.type && it.id != id && !it.deleted }.take(3)
        return ok(mapOf("imageUrl" to "/images/article/",
            "article" to articleJson(item, true).plus("lang" to (lang ?: "")),
            "recommend" to recommend.map { articleJson(it) }, "status" to 200))
    }

    // ---- users ----

    /** The user a request is made for: its userId query value, decrypted, or its device id. */
    private fun userOf(r: StandInRequest): UserState {
        val raw = r.param("userId")?.takeIf { it.isNotEmpty() } ?: r.param("deviceId") ?: r.param("sequence") ?: ""
        return user(aesDecrypt(raw).ifEmpty { raw })
    }

    private fun register(r: StandInRequest, kind: String, data: String?): StandInResponse {
        clientCount++
        val clientId = "client-$clientCount"
        // What the app encrypted for its fixed server keys cannot be read here, so it is kept as it came.
        registrations += mapOf("kind" to kind, "data" to data, "clientId" to clientId)
        val profile = mapOf("userId" to UUID.randomUUID().toString(), "clientId" to clientId,
            "firstName" to "", "lastName" to "", "email" to "", "userSignature" to UUID.randomUUID().toString())
        return ok(mapOf("user" to rsaEncrypt(gson.toJson(profile)), "status" to 200))
    }

    private fun userUpdate(r: StandInRequest): StandInResponse {
        val posted = aesDecrypt(r.param("user") ?: "")
        if (posted.isEmpty()) return ok(mapOf("status" to 607))
        val profile = JsonParser.parseString(posted).asJsonObject
        val id = profile.get("userId")?.asString ?: ""
        user(id).profile = profile
        return ok(mapOf("status" to 200))
    }

    private fun messagesOf(userId: String?, deviceId: String?): List<Map<String, Any?>> {
        val raw = userId?.takeIf { it.isNotEmpty() } ?: deviceId ?: ""
        return user(aesDecrypt(raw).ifEmpty { raw }).messages
    }

    /** The chat set-up the server hands out with AppStart: the chat entry of the home screens. */
    var chatHome: Map<String, Any?> = mapOf("icon" to "", "colour" to "#ffE6EEFF", "textColour" to "1", "description" to "Chat with us", "platform" to "chat", "url" to "")

    /** The chat promo popup: its buttons (chat entries like chatHome), image and text; no image, no popup. */
    var chatPopup: List<Map<String, Any?>> = emptyList()
    var chatPopupImage = ""
    var chatPopupText = ""

    /** The chat platforms the user is asked to consent to (name, platform). */
    var chatPlatforms: List<Map<String, Any?>> = listOf(mapOf("name" to "tawk.to", "platform" to "chat"))

    private fun appStart(r: StandInRequest): StandInResponse {
        val result = mapOf(
            "recommendApp" to recommendApps(),
            "YoutubeDataKey" to youtubeKey,
            "online" to mapOf("guide" to "We are here to listen.", "other" to emptyList<Any>(), "home" to chatHome,
                "popup" to chatPopup, "popup_text" to chatPopupText, "popup_img" to chatPopupImage, "popup_pad_img" to chatPopupImage),
            "platform" to chatPlatforms,
            "userMessage" to messagesOf(r.param("userId"), r.param("sequence")),
            "status" to 200
        )
        // AppStart alone answers without a top-level status, as the app's cache expects.
        return json(mapOf("result" to result))
    }

    private fun recommendApps() = StandInData.recommendApps.map {
        mapOf("appId" to it[0], "name" to it[1], "icon" to it[2], "url" to it[3], "info" to it[4])
    }

    // ---- collections ----

    private fun getCollection(r: StandInRequest): StandInResponse {
        val state = userOf(r)
        val since = r.int("version")
        synchronized(state) {
            val changed = state.collection.values.filter { it.first > since }
            return ok(mapOf("version" to state.collectionVersion,
                "collectAdd" to aesEncrypt(gson.toJson(changed.filter { !it.third }.map { known(it.second) })),
                "collectDelete" to aesEncrypt(gson.toJson(changed.filter { it.third }.map { known(it.second) }))))
        }
    }

    /**
     * The app posts its collection without article ids (Gson version 1 of Article): the server knows
     * its articles by title, as in update.collection, and answers them whole; an unknown one as posted.
     */
    private fun known(posted: JsonObject): JsonObject =
        StandInData.allItems.firstOrNull { it.title == posted.get("title")?.asString }
            ?.let { gson.toJsonTree(articleJson(it)).asJsonObject } ?: posted

    private fun setCollection(r: StandInRequest): StandInResponse {
        val state = userOf(r)
        synchronized(state) {
            val version = ++state.collectionVersion
            for ((field, deleted) in listOf("collectAdd" to false, "collectDelete" to true)) {
                val text = aesDecrypt(r.param(field) ?: "")
                if (text.isEmpty()) continue
                JsonParser.parseString(text).asJsonArray.forEach {
                    val article = it.asJsonObject
                    val key = article.get("title")?.asString ?: return@forEach
                    state.collection[key] = Triple(version, article, deleted)
                }
            }
            return ok(mapOf("version" to version))
        }
    }

    private fun updateCollection(userCollection: String): StandInResponse {
        val found = StandInData.allItems.filter { userCollection.contains("\"title\":\"${it.title}\"") }
        return ok(mapOf("imageUrl" to "/images/article/", "collection" to found.map { articleJson(it) }))
    }

    // ---- growth ----

    private fun growth(totalDays: Int, continuousDays: Int): Map<String, Any?> {
        val stage = when {
            totalDays >= 30 -> 3
            totalDays >= 7 -> 2
            else -> 1
        }
        return mapOf("id" to 1, "imageUrl" to "/images/growth",
            "growth" to mapOf("image" to "tree_$stage.png", "continuousDays" to continuousDays, "totalDays" to totalDays,
                "stage" to stage, "subStageCount" to totalDays % 7),
            "text" to StandInData.growthWords, "version" to 1)
    }

    private fun onlineGrowth(r: StandInRequest): StandInResponse {
        val data = JsonParser.parseString(aesDecrypt(r.param("growthData") ?: "").ifEmpty { "{}" }).asJsonObject
        fun field(name: String) = data.get(name)?.takeIf { !it.isJsonNull }?.asString
        val state = user(field("userId") ?: "")
        synchronized(state) {
            state.totalDays = maxOf(state.totalDays, field("totalDays")?.toIntOrNull() ?: 0)
            state.continuousDays = field("continuousDays")?.toIntOrNull() ?: state.continuousDays
            val model = growth(state.totalDays, state.continuousDays)
            return ok(mapOf("imageUrl" to model["imageUrl"], "growth" to aesEncrypt(gson.toJson(model["growth"])),
                "text" to aesEncrypt(gson.toJson(model["text"])), "version" to model["version"]))
        }
    }

    // ---- plans ----

    private fun planHome(): Map<String, Any?> = mapOf(
        "imageUrl" to "/images/plan/",
        "recommend" to StandInData.plans.take(3).map { planJson(it) },
        "category" to StandInData.planCategories.map { mapOf("title" to it.second, "color" to it.third, "categoryId" to it.first) },
        "list" to StandInData.planCategories.map { (id, title, _) ->
            mapOf("title" to title, "categoryId" to id, "planList" to StandInData.plans.filter { it.categoryId == id }.take(4).map { planJson(it) })
        }
    )

    private fun planPage(plans: List<StandInPlan>, page: Int): Map<String, Any?> {
        val (next, list) = page(plans, page)
        return mapOf("nextPage" to next, "imageUrl" to "/images/plan/", "list" to list.map { planJson(it) })
    }

    private fun planDetail(id: String): StandInResponse {
        val plan = StandInData.plans.firstOrNull { it.id == id } ?: return fail(404, "no such plan")
        val list = plan.days.flatten().map {
            mapOf("id" to it.id, "planId" to plan.id, "orderNum" to it.orderNum, "dayNum" to it.dayNum,
                "videoId" to it.videoId, "title" to it.title, "type" to it.type, "status" to 0)
        }
        return ok(mapOf("list" to list, "version" to plan.version, "status" to 200,
            "dynamicLink" to "https://links.app-one.example/plan?planId=${plan.id}"))
    }

    private fun planContent(id: String): StandInResponse {
        val content = StandInData.plans.flatMap { it.days.flatten() }.firstOrNull { it.id == id } ?: return fail(404, "no such content")
        return ok(mapOf("content" to content.content))
    }

    private fun setUserPlan(r: StandInRequest): StandInResponse {
        val state = userOf(r)
        synchronized(state) {
            // The app sends only what it changed, so each list is merged into the account's copy.
            state.userPlan = mergePlans(state.userPlan, r.param("userPlan")) { it.get("id").asString }
            state.userFinishPlan = mergePlans(state.userFinishPlan, r.param("userFinishPlan")) {
                it.get("id").asString + it.get("finishDate")?.asLong
            }
            state.userDailyPlan = mergePlans(state.userDailyPlan, r.param("userDailyPlan")) { it.get("id").asString }
            state.planVersion++
            return ok(mapOf("version" to state.planVersion))
        }
    }

    /**
     * The records of [sent] (Base64 JSON lists, as the app encodes them) put into [held] by [key],
     * the app's key of a row; a record with isDelete 1 is removed.
     */
    private fun mergePlans(held: String?, sent: String?, key: (JsonObject) -> String): String {
        val merged = LinkedHashMap<String, JsonObject>()
        for (text in listOf(held, sent)) {
            if (text.isNullOrEmpty()) continue
            val list = JsonParser.parseString(String(Base64.getDecoder().decode(text), Charsets.UTF_8))
            if (!list.isJsonArray) continue
            for (item in list.asJsonArray) {
                val record = item.asJsonObject
                if (record.get("isDelete")?.asInt == 1) merged.remove(key(record)) else merged[key(record)] = record
            }
        }
        return Base64.getEncoder().encodeToString(com.google.gson.JsonArray().apply { merged.values.forEach { add(it) } }.toString().toByteArray(Charsets.UTF_8))
    }

    // ---- notes ----

    private val noteKinds = listOf("notebooks", "notes", "tags")

    private fun downloadNotes(r: StandInRequest): StandInResponse {
        val state = userOf(r)
        val since = r.int("lastSyncUSN")
        synchronized(state) {
            val result = LinkedHashMap<String, Any?>()
            for ((kind, pageParam) in listOf("notebooks" to "notebookPage", "notes" to "notePage", "tags" to "tagPage")) {
                val requested = r.int(pageParam)
                val pageName = pageParam
                if (requested == -1) {
                    result[pageName] = -1
                    continue
                }
                val changed = state.noteRecords[kind].orEmpty().values.filter { it.get("usn").asInt > since }.sortedBy { it.get("usn").asInt }
                val (next, records) = page(changed, requested)
                result[kind] = aesEncrypt(gson.toJson(withoutContent(records)))
                result[pageName] = if (next == 0) -1 else next
            }
            return ok(result)
        }
    }

    private fun uploadNotes(r: StandInRequest): StandInResponse {
        val state = userOf(r)
        val since = r.int("lastSyncUSN")
        synchronized(state) {
            val touched = HashSet<String>()
            for (field in listOf("create", "update")) {
                val text = aesDecrypt(r.param(field) ?: "")
                if (text.isEmpty()) continue
                val body = JsonParser.parseString(text).asJsonObject
                for (key in listOf("notebooks", "tags", "notesWithContent", "notesWithoutContent")) {
                    val kind = if (key.startsWith("notes")) "notes" else key
                    val records = state.noteRecords.getOrPut(kind) { LinkedHashMap() }
                    body.getAsJsonArray(key)?.forEach {
                        val record = it.asJsonObject
                        val guid = record.get("guid")?.asString ?: return@forEach
                        val old = records[guid]
                        if (key == "notesWithoutContent" && old != null && old.has("content")) {
                            record.add("content", old.get("content"))
                        }
                        old?.entrySet()?.forEach { (name, value) -> if (!record.has(name)) record.add(name, value) }
                        record.addProperty("usn", ++state.usn)
                        records[guid] = record
                        touched += guid
                    }
                }
            }
            val result = LinkedHashMap<String, Any?>()
            for (kind in noteKinds) {
                val others = state.noteRecords[kind].orEmpty().values.filter { it.get("usn").asInt > since && it.get("guid").asString !in touched }
                result[kind] = aesEncrypt(gson.toJson(withoutContent(others)))
            }
            result["syncUSN"] = state.usn
            return ok(result)
        }
    }

    /**
     * Notes go down without their content: the app stores a downloaded note with contentUpdateTime 0
     * and contentStatus 0 (keeping its own content when it takes the server's copy) and fetches the
     * content with getContent when the note is opened.
     */
    private fun withoutContent(records: List<JsonObject>): List<JsonObject> =
        records.map { record -> record.deepCopy().apply { remove("content") } }

    private fun noteContent(r: StandInRequest): StandInResponse {
        val state = userOf(r)
        synchronized(state) {
            val note = state.noteRecords["notes"]?.get(r.param("guid") ?: "") ?: return fail(404, "no such note")
            return ok(mapOf("contentUpdateTime" to (note.get("contentUpdateTime")?.asLong ?: 0L),
                "content" to (note.get("content")?.takeIf { !it.isJsonNull }?.asString ?: "")))
        }
    }

    // ---- token headers ----

    private fun verifyPara(): StandInResponse {
        val verifyString = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
        val timeMillis = System.currentTimeMillis().toString()
        tokens[verifyString] = Token(timeMillis, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L)
        return json(mapOf("expiration" to tokenLifetimeSeconds, "verifyString" to verifyString, "timeMillis" to timeMillis, "token" to ""))
    }

    private fun validToken(r: StandInRequest): Boolean {
        val verifyString = r.header("verifyString") ?: return false
        val timeMillis = r.header("timeMillis") ?: return false
        val token = r.header("token") ?: return false
        val issued = tokens[verifyString] ?: return false
        if (issued.timeMillis != timeMillis || System.currentTimeMillis() > issued.expiresAt) return false
        return token == md5(transform(verifyString) + timeMillis + secretSeed)
    }

    /** The character shuffle the app applies to verifyString before signing it. */
    private fun transform(value: String): String {
        val chars = value.toCharArray()
        for (i in chars.indices) {
            val c = chars[i].code
            chars[i] = if (i % 2 == 1) {
                when (c) {
                    in 1..8 -> (c - 1).toChar()
                    in 69..89 -> (c - 3).toChar()
                    in 103..121 -> (c - 5).toChar()
                    else -> chars[i]
                }
            } else {
                when (c) {
                    in 1..7 -> (c + 2).toChar()
                    in 66..85 -> (c + 4).toChar()
                    in 98..115 -> (c + 6).toChar()
                    else -> chars[i]
                }
            }
        }
        val last = chars.size - 1
        var j = chars[last].code % 3
        chars[j] = chars[last].also { chars[last] = chars[j] }
        j = chars[last - 1].code % 4
        chars[j] = chars[last - 1].also { chars[last - 1] = chars[j] }
        return String(chars)
    }

    // ---- crypto the app shares with its server ----

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun aesCipher(mode: Int): Cipher {
        val key = secretSeed.toByteArray(Charsets.UTF_8)
        return Cipher.getInstance("AES/CBC/PKCS5PADDING").apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(key)) }
    }

    fun aesEncrypt(text: String): String =
        if (text.isEmpty()) "" else Base64.getEncoder().encodeToString(aesCipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray(Charsets.UTF_8)))

    /** "" when the value is not AES for the shared key. */
    fun aesDecrypt(text: String): String = try {
        if (text.isEmpty()) "" else String(aesCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), Charsets.UTF_8)
    } catch (e: Exception) {
        ""
    }

    /** RSA for the app's own key pair, in 117-byte blocks, as the app's decrypt reads it. */
    private fun rsaEncrypt(text: String): String {
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(appPublicKey)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        val bytes = text.toByteArray(Charsets.UTF_8)
        val out = java.io.ByteArrayOutputStream()
        var offset = 0
        while (offset < bytes.size) {
            val n = minOf(117, bytes.size - offset)
            out.write(cipher.doFinal(bytes, offset, n))
            offset += n
        }
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    companion object {
        /** A 1x1 grey PNG, the picture behind every image path. */
        private val PNG: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg=="
        )
    }
}
