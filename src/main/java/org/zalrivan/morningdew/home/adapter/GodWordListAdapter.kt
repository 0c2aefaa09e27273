/*
 * Shows articles as numbered rows of their content text, and tapping a row hands that content to
 * the listener passed to the constructor. On tablets in landscape, each row gets side padding of
 * half the difference between screen width and height. On tablets in portrait, the padding is set
 * back to 0.
 */
package org.zalrivan.morningdew.home.adapter

import com.blankj.utilcode.util.ScreenUtils
import carbon.widget.TextView


import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.setHorizontalPadding

class GodWordListAdapter(private val listener: (String) -> Unit) :
    BaseListAdapter<Article>(ArticleDiffUtilCallback()) {

    /**
     * Computed once when the adapter is built; a 2560×1600 screen gives 480 px either way round
     * because of the absolute value.
     */
    private val sidePadding = if (App.getInstance().isTablet) {
        val sidePadding = (Math.abs(ScreenUtils.getScreenWidth() - ScreenUtils.getScreenHeight()) / 2)
        sidePadding
    } else {
        0
    }

    /**
     * @return layoutId of [BaseViewHolder] item view
     */
    override fun getLayoutId(): Int {
        return R.layout.item_god_word
    }

    override fun bindItem(holder: BaseViewHolder, item: Article) {
        //set number
        (holder.findCachedView(R.id.tv_number) as TextView).setText((holder.adapterPosition + 1).toString())
        //set content
        (holder.findCachedView(R.id.tv_content) as android.widget.TextView).setText(item.content)

        holder.itemView.setOnClickListener {
            listener(item.content)
        }

        // Portrait resets padding to 0 because a recycled row may still carry landscape padding;
        // phones never have their padding changed here.
        if (App.getInstance().isTablet) {
            if (ScreenUtils.isLandscape()) {
                holder.itemView.setHorizontalPadding(sidePadding)
            } else {
                holder.itemView.setHorizontalPadding(0)
            }
        }
    }
}
