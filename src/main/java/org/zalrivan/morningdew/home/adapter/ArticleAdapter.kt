/*
 * Adapter for a short article list whose first row can take a different layout, chosen by device
 * type and compactMode. getItemLayoutIds offers three layouts and getDefItemViewType returns 0, 1
 * or 2. Only the first position varies: later rows are always type 1, and getItemCount shows at
 * most four or five articles. When the first row is type 2, bindArticle measures the title and
 * summary with StaticLayout and fits them into a 16:9 block. It then trims lines or hides the
 * summary before the shared bindItem extension fills the row.
 */
package org.zalrivan.morningdew.home.adapter

import android.text.Layout
import android.text.StaticLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.bindItem
import org.zalrivan.morningdew.ext.getRealScreenWidth

import ui.util.dpToPx

class ArticleAdapter : BaseAdapter<Article, BaseViewHolder>() {

    @get:JvmName("compactMode") @set:JvmName("compactModeValue") var compactMode: Boolean = true

    override fun getItemLayoutIds(): IntArray
        = intArrayOf(R.layout.item_article_top, R.layout.item_article, R.layout.item_article_extra_light)

    override fun getDefItemViewType(position: Int): Int = if (position == 0) {
        // Phone gives 0, tablet in compact mode gives 1, tablet out of compact mode gives 2.
        if (App.getInstance().isTablet) if (compactMode) 1 else 2 else 0
    } else {
        1
    }

    override fun getItemCount(): Int {
        // For example, 10 articles on a tablet out of compact mode show 5, 10 on a phone show 4,
        // and 3 articles show 3.
        return Math.min(getData().size, if (App.getInstance().isTablet && !compactMode) 5 else 4)
    }

    /**
     * Bind the data to the views
     */
    override fun convertItem(helper: BaseViewHolder, item: Article, position: Int) = bindArticle(helper, item, position)

    fun bindArticle(holder: BaseViewHolder, item: Article, position: Int) {
        // Only a type-2 first row gets the fitting logic; other rows keep whatever limits their
        // layout sets.
        if (getDefItemViewType(position) == 2) {
            // limit title and summary lines so both fit into a 16:9 area of half the screen width
            val strokeWidth = context.resources.getDimension(R.dimen.stroke_width)
            val inset = strokeWidth * 1.2
            // The text block is half the real screen width less 32dp; with integer division a
            // width of 560 px gives a height of 315 px.
            val thumbnailWidth = getRealScreenWidth(context) / 2 - dpToPx(32)
            val thumbnailHeight = (thumbnailWidth * 9) / 16
            // The title is measured with the TextView's own paint and line spacing at the block
            // width, so the line count matches what the view will draw.
            val textLayout = StaticLayout(item.title, holder.getView<TextView>(R.id.tv_title_l).paint, thumbnailWidth, Layout.Alignment.ALIGN_NORMAL, holder.getView<TextView>(R.id.tv_title_l).lineSpacingMultiplier, holder.getView<TextView>(R.id.tv_title_l).lineSpacingExtra, true)
            val titleBlockHeight = thumbnailHeight - inset - dpToPx(16).toDouble()
            if (textLayout.height > titleBlockHeight) {
                // Scales the line count by the share of height that fits: 6 lines measuring 300 px
                // against 200 px available gives 4, truncated.
                holder.getView<TextView>(R.id.tv_title_l).maxLines = (textLayout.lineCount.toDouble() * titleBlockHeight / textLayout.height).toInt()
                holder.getView<View>(R.id.tv_summary_l).hide(gone = true)
            } else {
                // If the title leaves less than about 1.2 summary lines plus 32dp of space, the
                // summary is dropped.
                if (textLayout.height > (thumbnailHeight - inset - context.resources.getDimension(R.dimen.article_item_line_height) * 1.2 - dpToPx(32))) {
                    holder.getView<View>(R.id.tv_summary_l).hide(gone = true)
                } else {
                    // Space left for the summary after the title, the stroke inset and 36dp.
                    val summaryMaxHeight = (thumbnailHeight.toDouble() - textLayout.height.toDouble()) - inset - dpToPx(36).toDouble()
                    val summaryLayout = StaticLayout(item.summary, holder.getView<TextView>(R.id.tv_summary_l).paint, thumbnailWidth, Layout.Alignment.ALIGN_NORMAL, holder.getView<TextView>(R.id.tv_summary_l).lineSpacingMultiplier, holder.getView<TextView>(R.id.tv_summary_l).lineSpacingExtra, true)
                    if (summaryLayout.height > summaryMaxHeight) {
                        // The fitted line count is also capped by the
                        // home_page_compact_summary_max_lines integer resource, and the height
                        // then wraps to those lines.
                        holder.getView<TextView>(R.id.tv_summary_l).maxLines =
                            Math.min(context.resources.getInteger(R.integer.home_page_compact_summary_max_lines), (summaryLayout.lineCount.toDouble() * summaryMaxHeight / summaryLayout.height).toInt())
                        holder.getView<TextView>(R.id.tv_summary_l).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        // A summary that fits gets exactly its measured height.
                        holder.getView<TextView>(R.id.tv_summary_l).layoutParams.height = summaryLayout.height
                    }
                    // Width is set to the measured width so the view wraps lines at the same
                    // points as the StaticLayout.
                    holder.getView<TextView>(R.id.tv_summary_l).layoutParams.width = thumbnailWidth
                    holder.getView<View>(R.id.tv_summary_l).visible()
                    holder.setText(R.id.tv_summary_l, item.summary)
                }
            }
        }
        // The shared binding is called with position 0 for every row.
        holder.bindItem(item, position = 0)
    }

    fun getCompactMode(): Boolean {
        return compactMode
    }

    fun setCompactMode(compactMode: Boolean) {
        this.compactMode = compactMode;
    }
}
