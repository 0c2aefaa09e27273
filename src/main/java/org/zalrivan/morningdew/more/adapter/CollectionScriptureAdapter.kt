/*
 * Binds scripture entries as a square image beside a title and summary, measuring the text up
 * front with StaticLayout to pick line caps. The image side is a fraction of the real screen
 * width. When the full title wraps past two lines the summary is hidden and the title is capped to
 * fit the image height; otherwise the summary is capped to the height left below the title. A tap
 * opens the scripture detail screen or, for status 0, offers removal.
 */
package org.zalrivan.morningdew.more.adapter

import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.buildDeviceUrl
import org.zalrivan.morningdew.ext.formatTimestampString
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.ext.loadImageWithPlaceholder
import org.zalrivan.morningdew.home.ScriptureDetailActivity
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.util.dpToPx

class CollectionScriptureAdapter : BaseMyCollectionAdapter() {

    override fun getLayoutId(): Int {
        return R.layout.item_list_my_collection_script
    }

    override fun onBindArticle(holder: BaseViewHolder, item: Article) {
        // The image-key preference is read on every bind and passed to buildDeviceUrl to build the
        // thumbnail URL.
        val mArticleImage by PreferencesDelegateFactory.create(ImageCacheKeys.articleImageKey, "")
        holder.setText(R.id.txt_title, item.title)
        holder.setText(R.id.txt_passage_date, item.date.formatTimestampString())
        holder.itemView.context.loadImageWithPlaceholder(item.thumbnail.buildDeviceUrl(mArticleImage, holder.itemView.context), holder.getView<ImageView>(R.id.item_picture))

        val widthPercent = if (App.getInstance().isTablet()) 0.18F else 0.35F
        // Both width and height take this value, so the image is square; e.g. a 1080 px phone
        // screen gives 1080 × 0.35 = 378 px.
        val imageWidth = (mContext.getRealScreenWidth() * widthPercent).toInt()
        holder.getView<ImageView>(R.id.item_picture).apply {
            layoutParams.width = imageWidth
            layoutParams.height = imageWidth
        }
        holder.setText(R.id.txt_title, item.title)
        // The cap is reset to unlimited before measuring, because a recycled holder can still
        // carry a smaller cap set for an earlier item.
        holder.getView<TextView>(R.id.txt_title).setMaxLines(Integer.MAX_VALUE)
        val paddingDpPx = if (App.getInstance().isTablet()) {
            if (App.getInstance().isPortrait()) 373.dpToPx() else 454.dpToPx()
        } else 48.dpToPx()
        // The measurement only predicts how the TextView will wrap if this width equals the space
        // the layout really gives the title, so the padding constants for tablet portrait, tablet
        // landscape and phone have to follow that layout.
        val titleWidth = holder.itemView.context.getRealScreenWidth() - imageWidth - paddingDpPx
        // Measures the whole title with the TextView's own paint and line spacing, so lineCount
        // and height describe the untruncated text.
        val allSubTitleLayout = StaticLayout(
            item.title,
            holder.getView<TextView>(R.id.txt_title).paint,
            titleWidth,
            Layout.Alignment.ALIGN_NORMAL,
            holder.getView<TextView>(R.id.txt_title).lineSpacingMultiplier,
            holder.getView<TextView>(R.id.txt_title).lineSpacingExtra,
            true
        )

        // 标题超过两行时隐藏摘要，并按图片高度限制标题行数；否则按剩余高度限制摘要行数
        if (allSubTitleLayout.lineCount > 2) {
            holder.getView<View>(R.id.txt_passage_content).hide(true)
            val maxContentHeight = imageWidth - 40.dpToPx()
            if (allSubTitleLayout.height > maxContentHeight) {
                // Scales the line count by the share of the height that fits, with integer
                // division rounding down; e.g. 5 lines at 300 px against a 200 px limit gives 5 ×
                // 200 / 300 = 3 lines.
                holder.getView<TextView>(R.id.txt_title).setMaxLines(allSubTitleLayout.lineCount * maxContentHeight / allSubTitleLayout.height)
            }
        } else {
            holder.getView<View>(R.id.txt_passage_content).visible()
            val allSubBodyLayout = StaticLayout(
                item.summary,
                holder.getView<TextView>(R.id.txt_passage_content).paint,
                titleWidth,
                Layout.Alignment.ALIGN_NORMAL,
                holder.getView<TextView>(R.id.txt_passage_content).lineSpacingMultiplier,
                holder.getView<TextView>(R.id.txt_passage_content).lineSpacingExtra,
                true
            )
            val paddingVerticalDpPx = if (App.getInstance().isTablet()) 56.dpToPx() else 48.dpToPx()
            // The height left for the summary is the image side minus the measured title height
            // and the vertical padding.
            val maxContentHeight = imageWidth - allSubTitleLayout.height - paddingVerticalDpPx
            if (allSubBodyLayout.height > maxContentHeight) {
                // The cap is the smaller of the resource limit and the proportional fit; e.g. 6
                // lines at 240 px into 120 px gives 3, so a limit of 4 still leaves 3.
                holder.getView<TextView>(R.id.txt_passage_content).setMaxLines(Math.min(
                    mContext.getResources().getInteger(R.integer.scriptureCollectionPreviewContentMaxLines), allSubBodyLayout.lineCount * maxContentHeight / allSubBodyLayout.height))
            } else {
                // When the whole summary fits, only the resource limit applies, and setting it
                // also replaces any smaller cap left over from a recycled row.
                holder.getView<TextView>(R.id.txt_passage_content).setMaxLines(
                    mContext.getResources().getInteger(R.integer.scriptureCollectionPreviewContentMaxLines))
            }
            holder.setText(R.id.txt_passage_content, item.summary)
        }

        // Status 0 follows the same removal prompt as the other collection adapters; otherwise the
        // tap opens the scripture detail screen.
        holder.itemView.setOnClickListener {
            if (item.articleStatus == 0) {
                ThemeAlertDialogBuild(holder.itemView.context).apply {
                    content(R.string.tip_article_deleted)
                    positiveText(R.string.str_ok)
                    onPositive { _, _ ->
                        MyCollectionRepository.getInstance().removeOrMarkArticle(getItem(holder.getRelativePosition()))
                    }
                    negativeText(R.string.str_cancel)
                }.show()
            } else {
                ScriptureDetailActivity.start(holder.itemView.context, item)
                GAEventSendUtil.logSpiritArticleClick(item.title, 3)
            }

        }
    }
}
