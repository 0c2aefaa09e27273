// Stand-in for the content the app's API server holds: a small invented data set (daily words,
// articles, videos, scripture readings, reading plans, about pages) that ApiStandIn serves.
package standin

class Item(
    val id: Int,
    val type: String,
    val category: String,
    val title: String,
    val summary: String,
    val content: String,
    val date: String,
    val videoId: String = "",
    val deleted: Boolean = false
)

class StandInPlan(
    val id: String,
    val categoryId: String,
    val title: String,
    val days: List<List<StandInPlanContent>>,
    val version: Int = 1
)

class StandInPlanContent(
    val id: String,
    val dayNum: Int,
    val orderNum: Int,
    val title: String,
    val type: String,
    val videoId: String,
    val content: String
)

class StandInVideo(
    val id: String,
    val title: String,
    val description: String,
    val publishedAt: String,
    val duration: String,
    val viewCount: Long
)

object StandInData {

    private val topics = listOf(
        "Morning Light", "Quiet Waters", "A Steady Path", "Bread for Today", "The Open Door",
        "Rest for the Weary", "A Lamp at Night", "Seeds of Patience", "The Long Road Home",
        "Songs in the Field", "Small Kindnesses", "A Grateful Heart", "The Harvest Table",
        "Strength Renewed", "Walking Together", "The Mustard Seed"
    )

    private fun day(n: Int): String = "2026-%02d-%02d".format(1 + (n / 28) % 12, 1 + n % 28)

    /** Articles carry their date as the server sends it: Unix time in seconds, as a string. */
    private fun stamp(n: Int): String = seconds(day(n))

    private fun seconds(date: String): String =
        (java.time.LocalDate.parse(date.substring(0, 10)).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond()).toString()

    private fun paragraphs(title: String, n: Int): String =
        (1..n).joinToString("") { "<p>$title, part $it. A short plain reading written for the stand-in server.</p>" }

    val godWords: List<Item> = (1..14).map { n ->
        val title = "Word for the day $n"
        // the app shows a daily word's content as plain text (HomeAdapter, GodWordListAdapter, GodWordDetailFragment)
        Item(100 + n, "dailyGodWord", "godword", title, "Be still and take heart, day $n.",
            "Be still and take heart: every morning is new. ($title)", stamp(60 - n))
    }

    val articles: List<Item> = (1..24).map { n ->
        val title = "${topics[n % topics.size]} $n"
        Item(200 + n, "article", if (n % 2 == 0) "devotion" else "life", title,
            "A short devotion about ${topics[n % topics.size].lowercase()}.", paragraphs(title, 3), stamp(50 - n),
            deleted = n == 24)
    }

    val scriptures: List<Item> = (1..15).map { n ->
        val title = "Reading ${topics[(n + 5) % topics.size]} $n"
        Item(300 + n, "scripture", "scripture", title, "Scripture reading number $n.", paragraphs(title, 2), stamp(45 - n))
    }

    val videos: List<StandInVideo> = (1..14).map { n ->
        StandInVideo(
            "sIvideo%04d".format(n), "${topics[(n + 3) % topics.size]} (video $n)",
            "A short talk on ${topics[(n + 3) % topics.size].lowercase()}.",
            "${day(40 - n)}T08:%02d:00Z".format(n), "PT${3 + n % 7}M${10 + n}S", 1000L * n + 37L * n * n
        )
    }

    val videoItems: List<Item> = videos.mapIndexed { i, v ->
        Item(400 + i + 1, "video", if (i % 2 == 0) "worship" else "teaching", v.title, v.description, "", seconds(v.publishedAt), v.id)
    }

    /** Everything a feed, a search or an article lookup can reach. */
    val allItems: List<Item> = godWords + articles + scriptures + videoItems

    val videoCategories = listOf("worship" to "Worship", "teaching" to "Teaching")

    val sections = listOf("featured" to "Featured", "videos" to "Videos", "scripture-daily" to "Scripture")

    val planCategories = listOf(
        Triple("peace", "Peace and Rest", "#6A9FB5"),
        Triple("growth", "Growing in Faith", "#90A959")
    )

    val plans: List<StandInPlan> = (1..22).map { n ->
        val id = "plan%03d".format(n)
        val days = (1..(3 + n % 4)).map { d ->
            (1..2).map { o ->
                val video = o == 2 && n % 2 == 0
                StandInPlanContent(
                    // content ids are numbers the app parses (YoutubePlayerNoRecActivity: Integer.parseInt)
                    "${n * 100 + d * 10 + o}", d, o,
                    if (video) "Day $d video" else "Day $d reading $o",
                    if (video) "video" else "article",
                    if (video) videos[(n + d) % videos.size].id else "",
                    paragraphs("${topics[(n + d) % topics.size]} day $d", 2)
                )
            }
        }
        StandInPlan(id, planCategories[n % 2].first, "${topics[n % topics.size]} in ${days.size} days", days)
    }

    val recommendApps = listOf(
        listOf("app.one", "Evening Prayer", "images/app1.png", "https://www.app.example/evening", "Short prayers for the end of the day."),
        listOf("app.two", "Verse Cards", "images/app2.png", "https://www.app.example/cards", "Verse cards to share.")
    )

    val growthWords = listOf(
        "Every day you come back, the tree grows.",
        "Roots grow in the quiet.",
        "Small steps, taken daily, go far."
    )

    const val aboutUs = "<h3>About us</h3><p>Morning Dew brings a short reading, a video and a plan every day.</p>" +
            "<p>This text is served by the stand-in server.</p>"
}
