/*
 * Binds collected videos through the bindItem extension and moves the right guideline on tablets
 * as the article adapter does. A tap plays the video in YoutubeActivity or, for status 0, shows
 * the video-deleted prompt that offers removal.
 */
package org.zalrivan.morningdew.more.adapter

import androidx.constraintlayout.widget.Guideline
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.bindItem
import org.zalrivan.morningdew.util.getAppContext
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.find.YoutubeActivity
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.util.dpToPx

class CollectionVideoAdapter : BaseMyCollectionAdapter() {
    override fun getLayoutId(): Int {
        return R.layout.item_list_my_collection
    }

    override fun onBindArticle(holder: BaseViewHolder, item: Article) {
        holder.bindItem(item, position = 5)
        if (App.getInstance().isTablet()) {
            holder.getView<Guideline>(R.id.guide_item_right).apply {
                setGuidelinePercent(-1F)
                // With the percent set to -1 the begin offset places the guideline: 22% of the
                // real screen width plus 8 dp, e.g. 2000 × 0.22 + 16 = 456 px at 2 px per dp.
                setGuidelineBegin((getAppContext().getRealScreenWidth() * 0.22 + 8.dpToPx()).toInt())
            }
        }
        holder.itemView.setOnClickListener {
            if (item.articleStatus == 0) {
                ThemeAlertDialogBuild(holder.itemView.context).apply {
                    content(R.string.tip_video_deleted)
                    positiveText(R.string.str_ok)
                    // Removal targets the entry at the holder's position when the dialog is
                    // confirmed, not the item captured when the row was bound.
                    onPositive { _, _ ->
                        MyCollectionRepository.getInstance().removeOrMarkArticle(getItem(holder.getRelativePosition()))
                    }
                    negativeText(R.string.str_cancel)
                }.show()
            } else {
                YoutubeActivity.start(holder.itemView.context, item)
                GAEventSendUtil.logVideoClick(item.title, 5)
            }

        }
    }

}
