/*
 * Works out the app language from the "app_locale" preference and turns it into short codes,
 * Locale objects and display names. When the preference is unset, it uses a code derived from the
 * system locale. getSavedLocaleCode maps the stored value through specialLangMap, and
 * getSavedLocale maps it through parseLocale. getCurrentLocale prefers the current activity's
 * configuration locale, and every is* check compares that language.
 */
package org.zalrivan.morningdew.util

import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import java.util.Locale
import org.zalrivan.morningdew.app.App
import androidx.core.os.LocaleListCompat

private const val russianCode = "ru"
private const val hebrewOldCode = "iw"
private const val hebrewCode = "he"
private const val arabicCode = "ar"
private const val taiwanAltCode = "jt"
private const val chinaCode = "cn"
private const val filipinoCode = "fil"
private const val indonesianCode = "id"
private const val polishCode = "pl"
private const val burmeseCode = "my"
private const val zuluCode = "zu"
private const val romanianCode = "ro"

object LocaleUtil {
    /**
     * Built on the first getSupportedLocales call and then returned as the same mutable list, so
     * changes by callers change the cache.
     */
    private var localesCache: MutableList<Locale>? = null
    /**
     * Maps stored codes, as a full tag or a bare language, to the short code returned by
     * getSavedLocaleCode. Missing keys fall through to the language part.
     */
    private val specialLangMap = object : HashMap<String, String>() {
        init {
            put("zh_TW", "cn")
            put("zh_CN", "cn")
            put("in", indonesianCode)
            put("tl_PH", "fil")
            put(hebrewOldCode, hebrewCode)
            put("ko", "kr")
        }
    }

    fun isEnabled(): Boolean {
        return true
    }

    @JvmStatic
    fun getSavedLocaleCode(): String {
        val pref = PreferenceManager.getDefaultSharedPreferences(App.instance)
        val code = pref.getString("app_locale", toLocaleCode(getSystemLocale())) ?: "en"

        // For example, "zh_TW" gives "cn" through the map, while an unmapped "pt_BR" splits on "_"
        // and keeps "pt".
        return specialLangMap[code]
                ?: code.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
    }

    val savedLocaleCode: String
        @JvmName("savedLocaleCodeValue") get() = getSavedLocaleCode()

    val supportedLocales: MutableList<Locale>
        @JvmName("supportedLocalesValue") get() = getSupportedLocales()

    val currentLocale: Locale
        @JvmName("currentLocaleValue") get() = getCurrentLocale()

    private fun getContextLocale(context: Context): Locale {
        // Android N added the configuration locale list, and older releases expose only the single
        // locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            context.resources.configuration.locales[0]
        else
            context.resources.configuration.locale!!
    }

    private fun getSystemLocale(): Locale {
        return LocaleListCompat.getDefault().get(0)!!
    }

    fun getCurrentLocale(): Locale {
        // When an activity exists, its applied configuration wins over the saved preference.
        return App.instance.getCurrentActivity()?.let{ getContextLocale(it) } ?: getSavedLocale()
    }

    fun getChatUrl(): String {
        return if ("release" != "release") "https://tawk.to/chat/TAWK_PROPERTY_ID_DEBUG/default"
        else getSavedLocaleCode().let {
            // Saved codes "jt" and "cn" select the Chinese chat widget, and every other code
            // selects the default one.
            if (it == taiwanAltCode || it == chinaCode) "https://tawk.to/chat/TAWK_PROPERTY_ID_ZH/TAWK_WIDGET_ID_ZH"
            else "https://tawk.to/chat/TAWK_PROPERTY_ID/TAWK_WIDGET_ID"
        }
    }

    fun getLocaleDisplayName(locale: Locale): String {
        // Taiwan and China match by full locale. The rest match by country or by a language-only
        // Locale, so "es_MX" misses the Spanish entry and falls to getDisplayName.
        return when (locale) {
            Locale.TAIWAN ->  "繁體中文"
            Locale.CHINA -> "简体中文"
            else -> {
                when {
                    locale.country == "PH" -> "Filipino"
                    locale == Locale.ITALIAN -> "Italiano"
                    locale == Locale.FRENCH -> "Français"
                    locale == Locale(russianCode) -> "Русский"
                    locale == Locale("es") -> "Español"
                    locale == Locale(zuluCode) -> "IsiZulu"
                    locale == Locale("pt") -> "Português"
                    locale == Locale(polishCode) -> "Polski"
                    locale == Locale(romanianCode) -> "Română"
                    locale == Locale("in") -> "Indonesia"
                    locale == Locale(burmeseCode) -> "\u1019\u103c\u1014\u103a\u1019\u102c\u1018\u102c\u101e\u102c\u1038"
                    else -> locale.getDisplayName(locale)
                }
            }
        }

    }

    /**
     * Any Chinese system locale becomes "cn", and every other language becomes "en".
     */
    fun toLocaleCode(locale: Locale): String {
        return when {
            locale.language.equals("zh", ignoreCase = true) -> chinaCode
            else -> "en"
        }
    }


    fun parseLocale(lang: String): Locale {
        return when {
            lang == "cn" || lang == "jt" || lang == "zh_CN" || lang == "zh_TW" -> Locale.TAIWAN
            else -> getSupportedLocales().find { lang.equals(it.toString(), ignoreCase = true) } ?: Locale.ENGLISH
        }
    }


    fun getSavedLocale(): Locale {
        return parseLocale(PreferenceManager.getDefaultSharedPreferences(App.instance).getString("app_locale", toLocaleCode(LocaleUtil.getSystemLocale()))!!)
    }

    fun getSupportedLocales(): MutableList<Locale> {
        if (localesCache == null) {
            localesCache = mutableListOf<Locale>()
            localesCache!!.run {
                add(Locale.TAIWAN)
                add(Locale.ENGLISH)
            }
        }
        return localesCache!!
    }

    fun isArabic(): Boolean {
        return getCurrentLocale().language == arabicCode
    }

    fun isCjk(): Boolean {
        return getCurrentLocale().language.let { it == Locale.CHINESE.language || it == Locale.JAPANESE.language || it == Locale.KOREAN.language }
    }

    fun isChinese(): Boolean {
        return getCurrentLocale().language.let { it == Locale.CHINESE.language }
    }

    fun isEnglish(): Boolean {
        return getCurrentLocale().language.let { it == Locale.ENGLISH.language }
    }

    fun isHebrew(): Boolean {
        return getCurrentLocale().language.let { it == hebrewOldCode }
    }

    fun isHebrewOrArabic(): Boolean {
        return isHebrew() || isArabic()
    }
}
