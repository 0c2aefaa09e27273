package org.zalrivan.morningdew.ext

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The display date of a YouTube time "yyyy-MM-ddTHH:mm:ss" (UTC).
 */
fun parseDateTime(dateTime: String): String {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.parse(dateTime)!!.time.formatDate()
}

/**
 * An ISO 8601 duration as YouTube gives it ("PT1H2M3S") as a clock: "1:02:03", or "2:03" under an
 * hour.
 */
fun isoDurationToClock(duration: String): String {
    val match = Regex("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").find(duration) ?: return ""
    val hours = match.groupValues[1].toIntOrNull() ?: 0
    val minutes = match.groupValues[2].toIntOrNull() ?: 0
    val seconds = match.groupValues[3].toIntOrNull() ?: 0
    return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    else String.format(Locale.US, "%d:%02d", minutes, seconds)
}
