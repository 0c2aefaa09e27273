/*
 * Shared base for the collection list adapters: each bind resets the badge's top margin and shows
 * a delete button that opens a confirmation popup, then hands the row to the subclass's
 * onBindArticle for the rest of its content.
 */
package org.zalrivan.morningdew.more.adapter

import android.view.View
import com.blankj.utilcode.util.setTopMargin
import com.blankj.utilcode.util.visible
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository
import org.zalrivan.morningdew.popup.DeletePopup
import ui.util.setOnClick

abstract class BaseMyCollectionAdapter : BaseListAdapter<Article>(ArticleDiffUtilCallback()) {

    override fun convert(holder: BaseViewHolder, item: Article) {
        holder.getView<View>(R.id.article_badge).setTopMargin(0)
        holder.getView<View>(R.id.button_delete).visible().setOnClick {
            DeletePopup(mContext) {
                // The article is looked up by the holder's position when the user confirms, not
                // taken from the item captured at bind time, so the entry currently in that row is
                // the one removed or marked.
                MyCollectionRepository.getInstance().removeOrMarkArticle(getItem(holder.getRelativePosition()))
            }.showPopupWindow(it)
        }
        onBindArticle(holder, item)
    }

    abstract fun onBindArticle(holder: BaseViewHolder, item: Article)
}
