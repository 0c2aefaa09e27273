package org.zalrivan.morningdew.more.adapter

import android.view.View
import com.blankj.utilcode.util.t0_2
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository
import org.zalrivan.morningdew.popup.DeletePopup
import ui.util.setOnClick

abstract class BaseMyCollectionAdapter : BaseListAdapter<Article>(ArticleDiffUtilCallback()) {

    override fun onBind(holder: BaseViewHolder, item: Article) {
        t0_2.e(holder.getView<View>(R.id.article_badge), 0)
        t0_2.g(holder.getView<View>(R.id.button_delete)).setOnClick {
            DeletePopup(context) {
                // The item is looked up by clickPosition when the dialog fires, not taken from the
                // bound item, so the position at that moment decides what is removed.
                MyCollectionRepository.getInstanceLazy().removeOrMarkArticle(getItem(holder.clickPosition))
            }.applyPopupOffset(it)
        }
        // Subclasses bind after the shared badge and delete-button setup.
        onBindArticle(holder, item)
    }

    abstract fun onBindArticle(holder: BaseViewHolder, item: Article)
}
