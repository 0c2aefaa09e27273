/*
 * Turns HTML into styled markup for a WebView, and also strips HTML down to plain text.
 * formatHtmlContent parses the page with Jsoup and writes inline styles for body, verses,
 * headings, paragraphs, images and iframes. It adds an auto-fit script when no scale factor has
 * been saved. Except on the about-us page, it also adds changFontSize, changeLineSpacing and
 * changeColor for later calls. All inline styles are set before the document is serialized, so the
 * scripts find them when they run.
 */
package org.zalrivan.morningdew.ext

import android.content.Context
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import org.apache.commons.text.StringEscapeUtils
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.home.readsetting.ReadSettings
import org.zalrivan.morningdew.util.LocaleUtil
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Null or empty input returns "". Tags are stripped before unescaping, so text written as
 * &lt;b&gt; becomes a literal "<b>" and is kept.
 */
fun String?.extractPlainText(): String {
    // The inner return leaves the function directly, so only a null or empty receiver reaches the
    // elvis. Example: <p>Hello World</p> followed by a newline loses its tags, then its spaces,
    // and trims to HelloWorld.
    return this?.takeUnless { it.isEmpty() }?.let {
        // Any <a> still present here came from unescaping. The second pattern removes such <a>
        // tags with the whitespace after them, tab and carriage-return characters, and a newline
        // followed by </a>. A bare newline is left for trim.
        return StringEscapeUtils.unescapeHtml4(
            it.replace(Regex("</?[^>]+>"), ""),
        ).replace(Regex("<a>\\s*|	|\r|\n</a>"), "")
            .replace(" ", "")
            .trim()
    } ?: ""
}

/**
 * 格式化html内容
 */
fun Context.formatHtmlContent(
    html: String?, // html内容
    isSetPadding: Boolean = false, // 设置页面padding
    isAboutUs: Boolean = false, // 区分关于我们页面
    isPlanDetail: Boolean = false, // 区分读经计划页面
    fontSize: Int = ReadSettings.getDefaultFontSize(), // 字体
    isArticle: Boolean = false // 查经文章
): String {
    // Null html gives an empty string without reading preferences.
    html ?: return ""
    // A stored 0f means no scale factor has been saved yet. That choice selects the auto-fit
    // script and the unscaled sizes below.
    val webScaleFactor: Float by PreferencesDelegateFactory.create("webScaleFactor", 0f)

    val isTablet = App.instance.isTablet()
    val doc = Jsoup.parse(html)
    val body = doc.body()
    val paddingStyle = if (isSetPadding) { // 设置内边距
        val padding = if (isTablet) 24 else 16
        "margin-left:0;margin-right:0;padding-left:${padding}px;padding-right:${padding}px;padding-top:${padding}px;padding-bottom:${padding}px;"
    } else {
        ""
    }
    val spacingStyle = if (LocaleUtil.isChinese()) { // 中文汉字间距
        "letter-spacing:1px;"
    } else {
        ""
    }

    // textColor is reused for body, headings and paragraphs. In the body size set below, 18 with a
    // saved factor of 1.2 gives 21.6px.
    val textColor = toRgbaString(ContextCompat.getColor(this, R.color.base_black))
    // 未保存缩放系数时使用原字体大小
    val scaledFontSize = if (webScaleFactor == 0f) fontSize.toFloat() else fontSize * webScaleFactor
    // 给body标签添加样式
    body.attr(
        "style",
        "border:0;font-size:${scaledFontSize}px;color:${textColor};$paddingStyle$spacingStyle"
    )

    // 设置verse颜色
    val verses = body.getElementsByClass("verse")
    for (verse in verses) {
        // The verse background replaces any style the element already had.
        verse.attr(
            "style", "background-color: ${toRgbaString(ContextCompat.getColor(this, R.color.read_verse_bg_color))}"
                    + ";border: 0px;"
        )
    }

    // The script divides the body's inline size by its computed size, so 18 over 24 gives 0.75. It
    // rescales the inline font sizes of body, p and h1-h6 by that ratio and reports it through
    // window.androidToJs.scale, which needs an object under that name. It is appended to the end
    // of body, so it runs after the content before it is parsed.
    if (webScaleFactor == 0f) {
        // 自适应默认大小
        body.append("<script>" +
                "var body = document.body;" +
                "var originFontSize = parseInt(body.style.fontSize);" +
                "var scaledFontSize = parseInt(window.getComputedStyle(body, null).getPropertyValue('font-size'));" +
                "var scaleFactor = originFontSize / scaledFontSize;" +
                "body.style.fontSize = originFontSize * scaleFactor + 'px';" +
                "var tags = new Array(\"p\",\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\", \"body\");" +
                "for(var i=0;i<tags.length;i++){" +
                "var objs = document.getElementsByTagName(tags[i]);" +
                "for(var j=0;j<objs.length;j++){" +
                "objs[j].style.fontSize = parseInt(objs[j].style.fontSize) * scaleFactor + 'px';" +
                "}" +
                "}" +
                "window.androidToJs.scale(scaleFactor);" +
                "</script>")
    }


    // Plan-detail pages enlarge headings 1.5 times on tablets and 1.3 times on phones; every other
    // page keeps 1.0. The same value is used here and in changFontSize.
    val h1Scale = if (isPlanDetail && isTablet) { // 读经计划详情
        1.5f
    } else if (isPlanDetail && !isTablet) {
        1.3f
    } else {
        1.0f
    }

    // For articles, the scripts treat the last p apart from the others. changFontSize gives it
    // endSize, while changeLineSpacing and changeColor skip it; the i!=0 test confines the skip to
    // the first tag, p. This keeps the trailing paragraph added below transparent and at line
    // height 1.0. changFontSize also reports the size through window.changeTheme.setFontSize.
    if (!isAboutUs) { // not the about us web page
        doc.head().append("<script>" +
                "var changFontSize = function(size, endSize) {" +
                "document.body.style.fontSize = size + 'px';" +
                "var tags = new Array(\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\", \"body\");" +
                "for(var i=0;i<tags.length;i++){" +
                "var objs = document.getElementsByTagName(tags[i]);" +
                "for(var j=0;j<objs.length;j++){" +
                "objs[j].style.fontSize = size * ${h1Scale} + 'px';" +
                "}" +
                "}" +
                "var pobjs = document.getElementsByTagName(\"p\");" +
                "for(var k=0;k<pobjs.length;k++){" +
                (if (isArticle) {
                    "if(k < pobjs.length-1) { pobjs[k].style.fontSize = size + 'px'; } else { pobjs[k].style.fontSize = endSize + 'px'; }"
                } else {
                    "pobjs[k].style.fontSize = size + 'px';"
                }) +
                "}" +
                "window.changeTheme.setFontSize(String(size));" +
                "}" +
                "</script>" +

                "<script>" +
                "var changeLineSpacing = function(spacing) {" +
                "var tags = new Array(\"p\",\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\", \"body\");" +
                "for(var i=0;i<tags.length;i++){" +
                "var objs = document.getElementsByTagName(tags[i]);" +
                "for(var j=0;j<objs.length;j++){" +
                (if (isArticle) {
                    "if(i!=0 || j< objs.length-1) { objs[j].style.lineHeight = spacing; }"
                } else {
                    "objs[j].style.lineHeight = spacing;"
                }) +
                "}" +
                "}" +
                "}" +
                "</script>" +

                "<script>" +
                "var changeColor = function(textColor, scriptureBgColor) {" +
                "var tags = new Array(\"p\",\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\", \"body\");" +
                (if (isArticle) {
                    "for(var i=0;i<tags.length;i++){" +
                    "var objs = document.getElementsByTagName(tags[i]);" +
                    "for(var j=0;j<objs.length;j++){" +
                    "if(i!=0 || j< objs.length-1) objs[j].style.color = textColor;" +
                    "}" +
                    "}"
                } else {
                    "for(var i=0;i<tags.length;i++){" +
                    "var objs = document.getElementsByTagName(tags[i]);" +
                    "for(var j=0;j<objs.length;j++){" +
                    "objs[j].style.color = textColor;" +
                    "}" +
                    "}"
                }) +
                "var verses = document.getElementsByClassName(\"verse\");" +
                "for(var k=0;k<verses.length;k++){" +
                "verses[k].style.backgroundColor = scriptureBgColor;" +
                "}" +
                "}" +
                "</script>")
    }

    // h标签
    val h = arrayOf("h1", "h2", "h3", "h4", "h5", "h6")
    // Heading styles are replaced outright with the text color, the body size times h1Scale and
    // the page line spacing. For example, 20px at 1.3 gives 26px.
    for (i in 0..5) {
        val elements = doc.getElementsByTag(h[i])
        for (element in elements) {
            element.attr(
                "style",
                "color:" + textColor + ";font-size:${scaledFontSize * h1Scale}px;line-height:${ReadSettings.getPageSpacingMultiplier()};"
            )
        }
    }

    // On the about-us page, licences-h3 elements get 1.5 or 1.3 times the body size, whatever
    // isPlanDetail is.
    if (isAboutUs) {
        val h3s = doc.getElementsByClass("licences-h3")
        for (h3 in h3s) {
            // licences-h3
            h3.attr(
                "style",
                "color:" + textColor + ";font-size:${scaledFontSize * if (isTablet) 1.5 else 1.3}px;"
            )
        }
    }

    // p标签
    val elements = doc.getElementsByTag("p")
    for (element in elements) {
        val style = element.attr("style")
        // The new declarations come before the paragraph's own style. Any font-size, color or
        // line-height already inline therefore wins, because it comes later.
        element.attr(
            "style",
            "color:" + textColor + ";font-size:${scaledFontSize}px;line-height:${ReadSettings.getPageSpacingMultiplier()};" + style
        )
    }

    // The trailing paragraph is transparent text sized from the base font size, times the saved
    // factor when there is one.
    if (isArticle) {
        val article = doc.body()
        val element = Element("p")
        element.attr("style",
            "color:transparent;font-size:${if (webScaleFactor == 0f) ReadSettings.getBaseFontSize() else ReadSettings.getBaseFontSize() * webScaleFactor}px;line-height:${1.0};")
        element.text("end")
        article.appendChild(element)
    }

    val imgs = doc.getElementsByTag("img")
    if (!imgs.isEmpty()) {
        // Images get width 500 on tablets and 100% on phones, with height auto. Any existing style
        // is replaced.
        val maxApp = if (App.instance.isTablet()) "500" else "100%"
        for (img in imgs) {
            img.attr("style", "width:${maxApp};height:auto")
        }
    }

    val iframes = doc.getElementsByTag("iframe")
    if (!iframes.isEmpty()) {
        // The target width is the shorter screen side minus two margin_xxl, rounded, so it is the
        // same in either orientation.
        val screenWidth = (min(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight()) - 2 * resources.getDimension(R.dimen.margin_xxl)).roundToInt()
        for (iframe in iframes) {
            // Non-numeric characters are dropped, so "315px" becomes 315. A 560x315 frame on a
            // 1000px width gets a height of 562.5. A frame without a numeric width or height keeps
            // its own size.
            val itemHeight = iframe.attr("height").replace(Regex("[^\\d.]"), "").toFloatOrNull() ?: continue
            val itemWidth = iframe.attr("width").replace(Regex("[^\\d.]"), "").toFloatOrNull() ?: continue
            // radio is height over width, applied to the new width to keep the frame's aspect
            // ratio.
            val radio: Float = itemHeight / itemWidth
            iframe.attr("width", screenWidth.toString())
                .attr("height", (screenWidth * radio).toString())
            // This replaces the whole style of the enclosing paragraph, including the color and
            // size set above, with text-indent:0em alone.
            if (iframe.parent() != null && iframe.parent().tagName() == "p") {
                iframe.parent().attr("style", "text-indent:0em")
            }
        }
    }

    return doc.toString()
}
