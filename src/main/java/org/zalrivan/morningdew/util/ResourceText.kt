/*
 * Formats a quantity string for count in the current locale. Three cases first read the plural bag
 * text through a reflective getResourceBagText call on the AssetManager: count 0, count 1 in my or
 * tl, and other counts in tl. When that text is non-empty it is returned formatted. Every other
 * case, and any reflective failure, uses getQuantityText instead.
 */
package org.zalrivan.morningdew.util

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.ReflectUtils

fun Context.getLocalizedQuantityText(res: Int, count: Int): String {
    val locale = LocaleUtil.getCurrentLocale()
    val string = when (count) {
        0 -> {
            try {
                // The same lookup repeats below, with a different fixed bag key in each case.
                val methodVal = ReflectUtils.reflect(resources.assets).method("getResourceBagText", res, 0x01000005).get<Any>().toString()
                // This early return formats the reflected text directly and skips the shared
                // format at the end.
                if (!TextUtils.isEmpty(methodVal)) return String.format(locale, methodVal, count)
                else resources.getQuantityText(res, count).toString()
            } catch (ex: Exception) {
                ex.printStackTrace()
                resources.getQuantityText(res, count).toString()
            }
        }
        1 -> {
            when {
                "my".equals(locale.language, true) || "tl".equals(locale.language, true) -> {
                    try {
                        val methodVal = ReflectUtils.reflect(resources.assets).method("getResourceBagText", res, 0x01000006).get<Any>().toString()
                        if (!TextUtils.isEmpty(methodVal)) return String.format(locale, methodVal, count)
                        else resources.getQuantityText(res, count).toString()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        resources.getQuantityText(res, count).toString()
                    }
                }
                else -> {
                    resources.getQuantityText(res, count).toString()
                }
            }
        }
        else -> {
            when {
                "tl".equals(locale.language, true) -> {
                    try {
                        val methodVal = ReflectUtils.reflect(resources.assets).method("getResourceBagText", res, 0x01000004).get<Any>().toString()
                        if (!TextUtils.isEmpty(methodVal)) return String.format(locale, methodVal, count)
                        else resources.getQuantityText(res, count).toString()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        resources.getQuantityText(res, count).toString()
                    }
                }
                else -> {
                    resources.getQuantityText(res, count).toString()
                }
            }
        }
    }

    // The count fills the chosen text's format specifiers under the current locale.
    return String.format(locale, string, count)
}
