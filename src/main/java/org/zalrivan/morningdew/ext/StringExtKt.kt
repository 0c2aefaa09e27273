/*
 * Builds image and resource URLs from the app's serverUrl, a path, an optional density folder and
 * the receiver string. Most builders differ only in how they pick that folder, using
 * App.instance's isTablet flag and getNetImageTypeOrDefault. Also formats digit strings with
 * commas, highlights search matches, makes a timestamp-based token and picks singular or plural
 * view-count text.
 */
package org.zalrivan.morningdew.ext

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.util.activityOrAppContent
import java.util.Locale
import java.util.Random
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Tablets always get the "hd" folder and other devices use the context's image type, giving
 * serverUrl + url + folder + "/" + receiver.
 */
fun String.buildTabletUrl(url: String, context: Context): String {
    val devicePrefix = context.getNetImageTypeOrDefault()
    return App.instance.run {
        val deviceDpi = if (isTablet) "hd" else devicePrefix
        "$serverUrl$url$deviceDpi/${this@buildTabletUrl}"
    }
}


/**
 * Returns the epoch milliseconds followed by four uppercase letters drawn from A–Z, such as the
 * time digits then "QWER".
 */
fun generateUniqueToken(): String {
    val timestamp = System.currentTimeMillis()

    val letters = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
        "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
        "Y", "Z")
    val randomLetters = StringBuilder()
    val random = Random()
    val limit = 4
    for (i in 0 until limit) randomLetters.append(letters[random.nextInt(26)])

    return "$timestamp$randomLetters"
}

/**
 * md or ld
 */
fun String.buildMdOrLdUrl(url: String): String {
    return App.instance.run {
        // The App's own image type decides the folder: "hd" maps to "md" and every other value
        // maps to "ld".
        val devicePrefix = if ("hd" == this.getNetImageTypeOrDefault()) "md" else "ld"
        "$serverUrl$url$devicePrefix/${this@buildMdOrLdUrl}"
    }
}

fun String.buildUrl(url: String): String {
    return App.instance.run {
        "$serverUrl$url${this@buildUrl}"
    }
}

fun String.buildLdUrl(url: String): String {
    return App.instance.run {
        val devicePrefix = "ld"
        "$serverUrl$url$devicePrefix/${this@buildLdUrl}"
    }
}

fun String.buildDeviceUrl(url: String, context: Context): String {
    return App.instance.run {
        val devicePrefix = context.getNetImageTypeOrDefault()
        "$serverUrl$url$devicePrefix/${this@buildDeviceUrl}"
    }
}

fun String.buildQualityUrl(url: String, context: Context): String {
    return App.instance.run {
        val devicePrefix = context.getNetImageTypeOrDefault()
        // Only a tablet whose type is "ld" is raised to "md"; every other type is kept as is.
        val deviceDpi = if (isTablet && devicePrefix == "ld") "md" else devicePrefix
        "$serverUrl$url$deviceDpi/${this@buildQualityUrl}"
    }
}

fun String.addThousandSeparators(): String {
    // 将字符串反转
    val reverseString = StringBuilder(this).reverse().toString()

    // 获取反转后的字符串长度
    val length = reverseString.length

    // 将每三个字符插入一个逗号
    val sb = StringBuilder()
    // Works on the reversed string in three-character chunks, adding a comma after each full
    // chunk; a shorter final chunk ends the loop. "1234567" reverses to "7654321", becomes
    // "765,432,1" and reverses back to "1,234,567". "123456" leaves a trailing comma, which the
    // next step removes. An empty string gives "".
    for (i in 0 until length) {
        if (i * 3 + 3 > reverseString.length) {
            sb.append(reverseString.substring(i * 3, reverseString.length))
            break
        }
        sb.append(reverseString.substring(i * 3, i * 3 + 3))
        sb.append(",")
    }

    // 去除末尾的逗号
    val removeCommaString = if (sb.toString().endsWith(",")) StringBuilder(sb.substring(0, sb.length - 1)) else sb

    // 再次反转字符串，并返回
    return StringBuilder(removeCommaString.toString()).reverse().toString()
}

/**
 * 搜索结果高亮显示
 * @param target 目标字符串
 * @param color 高亮文字颜色
 */
fun String.highlightMatches(
    target: String?,
    color: Int = R.color.colorSearchHighlight.getColor()
): SpannableString {
    val spannableString = SpannableString(this)
    if (target.isNullOrEmpty()) return spannableString
    // The target is matched as literal text, so characters such as '.' or '(' match themselves.
    // Both sides are lowercased so matching ignores case.
    val pattern: Pattern = Pattern.compile(Pattern.quote(target.lowercase(Locale.getDefault())))
    // Matching runs on a lowercased copy, but spans go on the original text at the same offsets;
    // find() resumes after each match, so matches never overlap.
    val matcherTitle: Matcher = pattern.matcher(this.lowercase(Locale.getDefault()))
    while (matcherTitle.find()) {
        spannableString.setSpan(
            ForegroundColorSpan(color),
            matcherTitle.start(), matcherTitle.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spannableString
}

/**
 * 检验字符串是否为空
 */
fun CharSequence?.isNotNullOrEmpty(): Boolean {
    return this != null && this.isNotEmpty()
}

/**
 * 字符串转可编辑字符串
 */
fun String.toEditable(): Editable {
    return Editable.Factory.getInstance().newEditable(this)
}

fun formatArticleViews(count: String): String {
    // Only the exact string "1" uses the singular resource; "0", "01" and "12" all use
    // article_views_x.
    return if (count == "1")
        activityOrAppContent.getString(R.string.article_views_1, count)
    else
        activityOrAppContent.getString(R.string.article_views_x, count)
}
