/*
 * Parses app share links into Article or Plan models and exposes the app-store path used to
 * recognise those links. Both parsers first require Uri.isAppLink() and then read query
 * parameters. Any missing or unparsable field makes them return null instead of throwing. Plan
 * links are also rejected unless their language matches the saved locale.
 */
package org.zalrivan.morningdew.util

import android.net.Uri
import android.text.TextUtils
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App

class LinkConfig {

    companion object {
        /**
         * parseArticle and parsePlan are short aliases for the link parsers below.
         */
        fun parseArticle(uri: Uri?): Article? = parseArticleLink(uri)

        fun parsePlan(uri: Uri?): Plan? = parsePlanLink(uri)


        /**
         * Chosen once when the companion is first used, so a later language change does not switch
         * this value.
         */
        private var baseUrl = if (LocaleUtil.isChinese()) "share.first-site.example" else "share.second-site.example"

        private val appStoreId = "app/idAPP_STORE_ID"

        private val shareSuffix = " https://app.first-site.example/aaa"

        /**
         * Read when the companion is initialised, so App's instance must already exist by then.
         */
        private var packageName: String = App.getInstance().packageName

        fun getBaseUrl(): String {
            return baseUrl
        }

        fun getAppStoreId(): String {
            return appStoreId
        }

        /**
         * Returns null for a null uri, a non-app link, a missing or non-numeric articleId, or a
         * missing image, summary or lang.
         */
        fun parseArticleLink(uri: Uri?): Article? {
            uri ?: return null
            return if (uri.isAppLink()) {
                val articleId = uri.getQueryParameter("articleId")
                // articleType is optional and becomes an empty string when absent; the other
                // fields are required.
                val type = uri.getQueryParameter("articleType") ?: ""
                val lang = uri.getQueryParameter("lang")
                val imageUrl = uri.getQueryParameter("image")
                val summary = uri.getQueryParameter("summary")
                val articleIdInt = try {
                    // A missing articleId throws at the !! and a non-numeric one such as
                    // articleId=abc throws at toInt. Both land in the catch and give null.
                    articleId!!.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (articleIdInt != null && imageUrl != null && summary != null && lang != null) {
                    Article(
                        id = articleIdInt,
                        imageUrl = imageUrl!!,
                        summary = summary!!,
                        type = type,
                        localeCode = lang!!
                    )
                } else {
                    null
                }
            } else {
                null
            }
        }

        fun parsePlanLink(uri: Uri?): Plan? {
            uri ?: return null
            return if (uri.isAppLink()) {
                val pid = uri.getQueryParameter("planId")
                val title = uri.getQueryParameter("title")
                val lang = uri.getQueryParameter("lang")
                val img = uri.getQueryParameter("image")
                val days = uri.getQueryParameter("planDays")
                val daysInt = try {
                    days!!.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                // 链接语言与当前语言一致时才返回计划
                if (!TextUtils.isEmpty(pid) &&
                    !TextUtils.isEmpty(title) &&
                    !TextUtils.isEmpty(lang) &&
                    !TextUtils.isEmpty(img) &&
                    daysInt != null &&
                    lang == LocaleUtil.getSavedLocaleCode()
                ) {
                    Plan(
                        planId = pid!!,
                        title = title!!,
                        imgUrl = img!!,
                        localeCode = lang,
                        days = daysInt
                    )
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
