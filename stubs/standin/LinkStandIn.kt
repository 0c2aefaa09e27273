// Stand-in for the short-link hosts of Firebase Dynamic Links (links.app-one.example,
// links.app-two.example; the service is retired): a short link the API stand-in hands out
// (/plan?planId=...) answers with a redirect to its deep link on the app-link host. A browser on
// Android is sent the intent:// form that names the app's package, with the deep link as its
// browser fallback; any other client gets the deep link itself.
package standin

import java.net.URLEncoder

class LinkStandIn {

    /** The Android package the links open. */
    var appPackage = "org.zalrivan.morningdew"

    /** The language of the stand-in's content, as the app's links carry it. */
    var lang = "en"

    /** How many short links were resolved. */
    @Volatile
    var requestCount = 0

    fun handle(request: StandInRequest): StandInResponse {
        requestCount++
        val deepLink = when (request.path) {
            "/plan" -> StandInData.plans.firstOrNull { it.id == request.query["planId"] }?.let { plan ->
                "https://www.second-site.example/app/idAPP_STORE_ID?type=plan&lang=$lang&planId=${plan.id}" +
                        "&title=${encode(plan.title)}&image=${encode("${plan.id}.png")}&planDays=${plan.days.size}" +
                        "&imagePath=${encode("/images/plan/")}"
            }
            else -> null
        } ?: return StandInResponse(404, "{\"error\":\"no such link\"}")
        val location = if (request.header("User-Agent")?.contains("Android") == true) {
            "intent://${request.host}${request.path}#Intent;scheme=https;package=$appPackage;" +
                    "S.browser_fallback_url=$deepLink;end;"
        } else {
            deepLink
        }
        return StandInResponse(302, "", mapOf("Location" to location))
    }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
