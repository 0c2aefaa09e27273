/*
 * Binds plain articles in the collection list through the shared bindArticle extension, moves the
 * right guideline on tablets, and sends a tap either to the article detail screen or, for status
 * 0, to a dialog that offers removal.
 */
package org.zalrivan.morningdew.more.adapter

import androidx.constraintlayout.widget.Guideline
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.bindArticle
import org.zalrivan.morningdew.util.getAppContext
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.home.ArticleDetailActivity
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.util.dpToPx

class CollectionArticleAdapter : BaseMyCollectionAdapter() {

    override fun getLayoutId(): Int {
        return R.layout.item_list_my_collection
    }

    override fun onBindArticle(holder: BaseViewHolder, item: Article) {
        holder.bindArticle(item)
        if (App.getInstance().isTablet()) {
            holder.getView<Guideline>(R.id.guide_item_right).apply {
                setGuidelinePercent(-1F)
                // A percent of -1 switches off percentage placement, so this fixed begin offset
                // applies instead: 22% of the real screen width plus 8 dp, e.g. a 1000 px screen
                // at 2 px per dp gives 220 + 16 = 236 px.
                setGuidelineBegin((getAppContext().getRealScreenWidth() * 0.22 + 8.dpToPx()).toInt())
            }
        }
        holder.itemView.setOnClickListener {
            // Status 0 gets the article-deleted prompt instead of opening the article; confirming
            // calls removeOrMarkArticle on the entry at the holder's current position.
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
                ArticleDetailActivity.start(holder.itemView.context, item)
                GAEventSendUtil.sendArticleOpen(item.title, 5)
            }

        }
    }
}
