// Stand-in for the YouTube Data API v3 `videos` call (https://www.googleapis.com/youtube/v3/videos):
// details (title, publish time, duration, view count, optionally the description) of the videos in
// StandInData, for the key the API stand-in hands out.
package standin

import com.google.gson.Gson

class YoutubeStandIn(private val validKey: () -> String) {

    private val gson = Gson()

    /** How many videos requests were answered, for checking that a cache was used. */
    @Volatile
    var requestCount = 0

    fun handle(request: StandInRequest): StandInResponse {
        if (request.path != "/youtube/v3/videos") {
            return error(404, "Not Found", "notFound")
        }
        requestCount++
        val key = request.param("key")
        if (key.isNullOrEmpty() || key != validKey()) {
            return error(400, "API key not valid. Please pass a valid API key.", "badRequest")
        }
        val ids = (request.param("id") ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (ids.isEmpty()) {
            return error(400, "No filter selected. Expected one of: id, chart, myRating.", "missingRequiredParameter")
        }
        val withDescription = (request.param("fields") ?: "").contains("snippet/description")
        val items = ids.mapNotNull { id -> StandInData.videos.firstOrNull { it.id == id } }.map { video ->
            val snippet = linkedMapOf<String, Any?>("publishedAt" to video.publishedAt, "title" to video.title)
            if (withDescription) snippet["description"] = video.description
            mapOf(
                "id" to video.id,
                "snippet" to snippet,
                "contentDetails" to mapOf("duration" to video.duration),
                "statistics" to mapOf("viewCount" to video.viewCount.toString())
            )
        }
        return StandInResponse(200, gson.toJson(mapOf("items" to items)))
    }

    private fun error(code: Int, message: String, reason: String): StandInResponse {
        val body = mapOf("error" to mapOf("code" to code, "message" to message,
            "errors" to listOf(mapOf("message" to message, "domain" to "global", "reason" to reason))))
        return StandInResponse(code, gson.toJson(body))
    }
}
