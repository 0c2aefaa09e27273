/*
 * Binds an Article into a BaseViewHolder row and wires the row's click to a detail screen plus an
 * analytics event. bindItem picks the video or the article binding from videoId. bindScripture
 * sizes a square cover from the screen and measures the title and summary with StaticLayout,
 * capping their line counts so the text fits beside the cover. For the user's own feed, bindVideo
 * fetches the video and uses itemView.tag to ignore results that arrive after the holder was
 * rebound.
 */
@file:JvmName("ViewHolderKt")

package org.zalrivan.morningdew.ext

import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.YoutubeVideoModel
import org.zalrivan.morningdew.api.youtube.ArticleCallback
import org.zalrivan.morningdew.api.youtube.YoutubeClient
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.find.YoutubeActivity
import org.zalrivan.morningdew.home.ArticleDetailActivity
import org.zalrivan.morningdew.home.ScriptureDetailActivity
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.view.ThumbnailImageView
import ui.util.dpToPx
import ui.util.setOnClick

fun BaseViewHolder.bindArticle(item: Article, GAposition: Int = 0) {
    val articleUrl: String by PreferencesDelegateFactory.create(ImageCacheKeys.instance.getArticleImageKey(), "")
    // Clears any video id that a recycled holder kept in its tag, so a late bindVideo fetch for
    // that id no longer matches and cannot overwrite this article.
    itemView.tag = null
    setText(R.id.tv_title, item.title)
    setText(R.id.tv_time, item.date.formatTimestampString())
    itemView.context.loadImageWithDefaultPlaceholder(
            buildDeviceUrl(item.thumbnail, articleUrl, itemView.context), getView<ImageView>(R.id.civ_cover))
    itemView.setOnClick {
        ArticleDetailActivity.start(itemView.context, item)
        GAEventSendUtil.sendArticleEvent(item.title, GAposition)
    }
}

/**
 * A non-null, non-empty videoId selects the video binding, and anything else is bound as an
 * article; position is passed on for the analytics event.
 */
fun BaseViewHolder.bindItem(item: Article, isMyFollow: Boolean = false, position: Int = 0) {
    if (!item.videoId.isNullOrEmpty()) {
        this.bindVideo(item, isMyFollow, position)
    } else {
        this.bindArticle(item, position)
    }
}

fun BaseViewHolder.bindScripture(item: Article, position: Int) {
    val mArticleImage: String by PreferencesDelegateFactory.create(ImageCacheKeys.instance.getArticleImageKey(), "")
    setText(R.id.tv_title, item.title)
    setText(R.id.tv_time, item.date.formatTimestampString())
    itemView.context.loadImageWithDefaultPlaceholder(
            buildQualityUrl(item.thumbnail, mArticleImage, itemView.context), getView<ImageView>(R.id.civ_cover))
    itemView.setOnClickListener { v ->
        ScriptureDetailActivity.start(itemView.context, item)
        GAEventSendUtil.sendScriptureEvent(item.title, position)
    }
    // The square cover is a fraction of getScreenMinSize: 0.25 on tablets, 0.35 otherwise.
    // For example, 400 px gives 140 px on a phone.
    val textViewScale = if (App.getInstance().isTablet()) .25f else .35f
    val maxImageWidth = (getScreenMinSize(itemView.context) * textViewScale).toInt()
    getView<View>(R.id.civ_cover).layoutParams.width = maxImageWidth
    getView<View>(R.id.civ_cover).layoutParams.height = maxImageWidth
    setText(R.id.tv_title, item.title)
    // Lifts any title cap left by an earlier bind. The cap is lowered again below only when the
    // measured title overflows the cover height.
    getView<TextView>(R.id.tv_title).maxLines = Integer.MAX_VALUE

    var availableWidth : Int
    var rightPadding : Int

    // For the first tablet row, ScreenUtils.isPortrait() (stored as isLandscape) chooses between
    // two layouts. When true, the row gets a 24 dp start margin, the full width minus the cover
    // and 72 dp of padding. Otherwise it gets 16 dp, half the width minus the cover and 52 dp.
    if (position == 0 && App.getInstance().isTablet()) {
        val isLandscape = ScreenUtils.isPortrait()
        val margin = if (isLandscape) dpToPx(24) else dpToPx(16)
        getView<TextView>(R.id.tv_title).setMarginStart(margin)
        if (isLandscape) {
            availableWidth = getRealScreenWidth(itemView.context) - maxImageWidth
            rightPadding = dpToPx(72)
        } else {
            availableWidth = getRealScreenWidth(itemView.context) / 2 - maxImageWidth
            rightPadding = dpToPx(52)
        }

    } else {
        availableWidth = getRealScreenWidth(itemView.context) - maxImageWidth
        rightPadding = if (App.getInstance().isTablet()) dpToPx(54) else dpToPx(48)
    }

    // Example: a 1080 px real width with a 378 px cover and a 144 px right padding leaves 558 px
    // to wrap the text in.
    val availableTextWidth = availableWidth - rightPadding

    // Limit title and summary lines so the text fits beside the square cover image
    val titleLayout = StaticLayout(item.title, getView<TextView>(R.id.tv_title).paint,
            availableTextWidth, Layout.Alignment.ALIGN_NORMAL,
            getView<TextView>(R.id.tv_title).lineSpacingMultiplier,
            getView<TextView>(R.id.tv_title).lineSpacingExtra, true)
    val padding5 = itemView.context.resources.getDimension(R.dimen.home_article_divider).toDouble()
    // The vertical allowance is 1.2 times the home_article_divider dimension and is subtracted in
    // both height budgets below.
    val margin = padding5 * 1.2
    // A title of more than two lines hides the summary. The title may then use only the cover
    // height minus the allowance and 8 dp, or 16 dp on tablets.
    if (titleLayout.lineCount > 2) {
        getView<View>(R.id.tv_summary).hide(true)
        val remainHeight = maxImageWidth.toDouble() - margin - (if (App.getInstance().isTablet()) dpToPx(16) else dpToPx(8)).toDouble()
        // The cap scales lineCount by the share of height that fits and truncates: a 5-line title
        // of 300 px with 240 px of room gets 4 lines.
        if (titleLayout.height > remainHeight) {
            (getView<View>(R.id.tv_title) as TextView).maxLines = ((titleLayout.lineCount * remainHeight) / titleLayout.height).toInt()
        }
    } else {
        getView<View>(R.id.tv_summary).visible()
        val summaryLayout = StaticLayout(item.summary, getView<TextView>(R.id.tv_summary).paint,
                availableTextWidth, Layout.Alignment.ALIGN_NORMAL,
                getView<TextView>(R.id.tv_summary).lineSpacingMultiplier,
                getView<TextView>(R.id.tv_summary).lineSpacingExtra, true)
        val remainHeight = (maxImageWidth - titleLayout.height).toDouble() - margin - (if (App.getInstance().isTablet()) dpToPx(32) else dpToPx(16)).toDouble()
        // An overflowing summary is cut to the smaller of max_summary_line and the lines that fit;
        // for example, 6 lines of 180 px with 90 px of room gives 3. A summary that fits has its
        // cap removed, so a limit from an earlier bind does not remain.
        if (summaryLayout.height > remainHeight) {
            (getView<View>(R.id.tv_summary) as TextView).maxLines = Math.min(itemView.context.resources.getInteger(R.integer.max_summary_line), ((summaryLayout.lineCount * remainHeight) / summaryLayout.height).toInt())
        } else {
            (getView<View>(R.id.tv_summary) as TextView).maxLines = Integer.MAX_VALUE
        }
        setText(R.id.tv_summary, item.summary)
    }
}

fun BaseViewHolder.bindVideo(item: Article, isMyFeed: Boolean = false, position: Int = 0) {
    // Tags the row with this video id, and the fetch callback compares against this tag before
    // writing.
    itemView.tag = item.videoId
    itemView.setOnClickListener { v ->
        YoutubeActivity.start(itemView.context, item)
        GAEventSendUtil.sendVideoEvent(item.title, position)
    }
    // Outside the user's own feed, the article already carries the title, views, date and
    // duration. The time line shows views·date.
    if (!isMyFeed) {
        setText(R.id.tv_title, item.title)
        setText(R.id.tv_time, String.format("%s·%s", item.viewCount.formatArticleViews(), item.date))
        getView<ThumbnailImageView>(R.id.civ_cover).setDuration(item.duration)
        itemView.context.loadYoutubeThumbnailHqDefault(item.videoId, getView<ImageView>(R.id.civ_cover))
    } else {
        // Clears the text first so a recycled row shows no stale title while the fetch runs. The
        // context is cast to LifecycleOwner to scope the subscription, so it must implement that
        // interface.
        setText(R.id.tv_title, "")
        setText(R.id.tv_time, "")
        YoutubeClient.getService().fetchVideo(item.videoId)
                .autoDisposeWithDialog(itemView.context as LifecycleOwner)
                .subscribe(object : ArticleCallback<YoutubeVideoModel>() {
                    override fun onArticles(articles: List<Article>) {
                        if (itemView.tag != item.videoId) return
                        // Reads only the first article, so the callback expects a non-empty list.
                        val article = articles[0]
                        setText(R.id.tv_title, article.title)
                        setText(R.id.tv_time, String.format("%s·%s", article.viewCount.formatArticleViews(), article.date))
                        getView<ThumbnailImageView>(R.id.civ_cover).setDuration(article.duration)
                        itemView.context.loadYoutubeThumbnailHqDefault(article.videoId, getView<ImageView>(R.id.civ_cover))
                    }

                    // After a failed fetch, the title and time stay blank as they were cleared
                    // above.
                    override fun onFailure(msg: String?) {
                    }
                })
    }
}
