package org.zalrivan.morningdew.ext

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The date of this time in milliseconds, in the default locale's medium style.
 */
fun Long.formatDate(): String =
    DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(Date(this))

@JvmName("formatDateOf")
fun formatDate(time: Long): String = time.formatDate()

/**
 * This string holds a Unix time, in seconds or milliseconds; the result is its date.
 */
fun String.formatTimestampString(): String {
    val time = toLong()
    // Fewer than 12 digits cannot be milliseconds of any date after 1973, so it is seconds.
    return (if (time < 100_000_000_000L) time * 1000 else time).formatDate()
}

/**
 * The time of day for a time of today, otherwise the date.
 */
fun Long.formatMessageTime(): String =
    if (isSameDay(System.currentTimeMillis()))
        DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(Date(this))
    else formatDate()

fun Long.formatYearMonth(): String = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date(this))

/**
 * yyyy-MM-dd, the form dates are stored in.
 */
fun Long.toDateString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(this))

fun Long.isSameDay(other: Long): Boolean {
    val a = Calendar.getInstance().apply { timeInMillis = this@isSameDay }
    val b = Calendar.getInstance().apply { timeInMillis = other }
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}

fun Long.isSameMonth(other: Long): Boolean {
    val a = Calendar.getInstance().apply { timeInMillis = this@isSameMonth }
    val b = Calendar.getInstance().apply { timeInMillis = other }
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
}

/**
 * Local midnight at the start of the day of [time].
 */
fun startOfDay(time: Long): Long = Calendar.getInstance().apply {
    timeInMillis = time
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.timeInMillis

fun Int.daysToMillis(): Long = TimeUnit.DAYS.toMillis(toLong())

@JvmName("daysToMillisOf")
fun daysToMillis(days: Int): Long = days.daysToMillis()

/**
 * The user's 12/24-hour clock setting.
 */
fun is24HourFormat(context: Context): Boolean = android.text.format.DateFormat.is24HourFormat(context)

val Context.is24HourFormat: Boolean
    @JvmName("getIs24HourFormat")
    get() = is24HourFormat(this)
