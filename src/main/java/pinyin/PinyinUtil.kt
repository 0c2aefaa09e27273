package pinyin

import android.icu.text.Transliterator
import android.os.Build

/**
 * Pinyin of Chinese text (each Han character as its pinyin without tone marks), for sorting note
 * titles. Other characters are kept as they are. Before API 29 the text is returned unchanged.
 */
object PinyinUtil {

    private val transliterator: Transliterator? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Transliterator.getInstance("Han-Latin; Latin-ASCII")
        } else {
            null
        }
    }

    fun toPinyin(text: String, separator: String): String {
        val t = transliterator ?: return text
        return text.map {
            if (Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN) {
                t.transliterate(it.toString())
            } else {
                it.toString()
            }
        }.joinToString(separator)
    }
}
