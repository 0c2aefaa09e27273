/*
 * Shows one user message in full, with its date, its title and its HTML body rendered in a
 * WebView. The message arrives as a Parcelable argument under the key "message", written by
 * newInstance and read back by the currentMessage delegate, so the two keys must match. buildHtml
 * restyles the body for night mode before loading, and a LoadingLayout stays in its loading state
 * until the page reports that it has finished. Deleting or going back goes through closeDetail. On
 * tablets this swaps the detail pane back to the message list through MainActivity's view model,
 * and on phones it pops the back stack. onDestroyView removes the WebView from its parent and
 * destroys it before the fragment view goes away.
 */
package org.zalrivan.morningdew.user

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.alrabex.jetpack.arguments.ArgumentDelegate

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.ext.formatDate
import org.zalrivan.morningdew.ext.toRgbaString
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.AppSettings.isNightMode
import org.zalrivan.morningdew.util.LinkOpener.openUrl
import org.zalrivan.morningdew.view.LoadingLayout
import org.zalrivan.morningdew.view.MyWebView

import org.jsoup.Jsoup

class UserMessageDetailFragment() : BaseFragment() {
    companion object {
        fun newInstance(message: UserMessage): UserMessageDetailFragment {
            return UserMessageDetailFragment().also {
                it.setArguments(Bundle().also {
                    it.putParcelable("message", message)
                })
            }
        }
    }

    private var currentMessage: UserMessage by ArgumentDelegate<UserMessage>(UserMessage::class.java, null, this, "message", null)

    override val layoutId: Int get() {
        return R.layout.fragment_message_detail
    }

    private fun buildHtml(html: String): String{
        // Jsoup always builds an html/head/body skeleton, even for a fragment or an empty string,
        // so the body element at index 0 is present.
        val doc = Jsoup.parse(html)
        val list = doc.getElementsByTag("body")
        // in night mode the page background and text take the theme colors
        if (isNightMode()) {
            // Setting the style attribute replaces any inline style the message body already had.
            // The same holds for the headings and paragraphs below, whose text takes the theme's
            // common text color.
            list[0].attr("style", "border:0;margin-left:0;margin-right:0;padding-left:0px;padding-right:0px; background:${ContextCompat.getColor(context!!, R.color.bgColor).toRgbaString()}")
            arrayOf("h1", "h2", "h3", "h4", "h5", "h6", "p").forEach { s ->
                doc.getElementsByTag(s).forEach {
                    it.attr("style", "color:${ContextCompat.getColor(context!!, R.color.textCommonColor).toRgbaString()}")
                }
            }
        }else {
            list[0].attr("style", "border:0;margin-left:0;margin-right:0;padding-left:0px;padding-right:0px;")
        }
        // The whole re-serialized document is returned, including the head that Jsoup adds.
        return doc.toString()
    }

    override fun initData() {

    }

    override fun initView() {
        activity?.let {
            e1.c_2.d(it)
        }
        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            closeDetail()
        }
        view!!.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            showDeleteDialog()
        }
        view!!.findViewById<TextView>(R.id.tv_message_date).text = currentMessage.time.formatDate()
        view!!.findViewById<TextView>(R.id.tv_title).text = currentMessage.title
        view?.findViewById<LoadingLayout>(R.id.load_layout)?.showLoadingState()
        // Content is revealed by whichever comes first, this MyWebView callback or onPageFinished.
        // Both simply switch the LoadingLayout to its content state.
        view!!.findViewById<MyWebView>(R.id.wv_content).setPlayFinish {
            view?.findViewById<LoadingLayout>(R.id.load_layout)?.showContent()
        }
        view!!.findViewById<MyWebView>(R.id.wv_content).webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                this@UserMessageDetailFragment.view?.findViewById<LoadingLayout>(R.id.load_layout)?.showContent()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Every link except a URL containing ".css" is handed to openUrl, and the method
                // returns true so the WebView itself does not navigate away from the message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != request) {
                    if (!request.url.toString().contains(".css")) {
                        openUrl(request.url.toString())
                        return true
                    }
                }
                return false
            }

            // String overload used by older platform versions that do not call the
            // WebResourceRequest variant. It applies the same ".css" rule.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (null != url && !url.contains(".css")) {
                    openUrl(url)
                    return true
                }
                return false
            }

        }
        view!!.findViewById<MyWebView>(R.id.wv_content).settings.defaultTextEncodingName = "utf-8"
        view!!.findViewById<MyWebView>(R.id.wv_content).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // The content is loaded as a string with no base URL, so relative links in the message
        // have nothing to resolve against. The page is not cached.
        view!!.findViewById<MyWebView>(R.id.wv_content).loadDataWithBaseURL(
            null, buildHtml(currentMessage.content),
            "text/html; charset=utf-8", "utf-8", null);
    }

    private fun showDeleteDialog() {
        ThemeAlertDialogBuild(context!!)
                .content(getString(R.string.user_message_delete_msg))
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive { _, _ ->
                    UserRepository.instance.insertMessage(currentMessage)
                    // Afterwards the screen closes without waiting for the repository call.
                    GAEventSendUtil.logMessageDelete(2)
                    closeDetail()
                }
                .show()
    }

    fun closeDetail() {
        // On tablets the detail lives in a pane driven by moreDetailCurrentFragment. Posting the
        // list fragment's class there replaces this detail with the message list.
        if (isPad) {
            activity?.let {
                if (it is MainActivity) {
                    it.viewModel.moreDetailCurrentFragment.setValue("normal" to UserMessageFragment::class.java)
                }
            }
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        view?.findViewById<MyWebView>(R.id.wv_content)?.let { // destroy WebView explicitly
            // The page is blanked and its history cleared, then the view is detached from its
            // parent before destroy is called.
            it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            it.clearHistory()
            (it.parent as ViewGroup).removeView(it)
            it.destroy();
        }
        super.onDestroyView()
    }
}
