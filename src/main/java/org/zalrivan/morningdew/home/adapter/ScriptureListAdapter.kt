/*
 * Lists scripture articles through a diff-based list adapter and binds each with bindScripture in
 * the adapter's mode. In mode 1, the default, it first resets the thumbnail, text colors, menu
 * icon tint and row background on the recycled view. Other modes keep the layout's own styling.
 */
package org.zalrivan.morningdew.home.adapter

import com.blankj.utilcode.util.Utils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import carbon.widget.ImageView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.bindScripture
import org.zalrivan.morningdew.ext.resolveThemeDrawable
import org.zalrivan.morningdew.view.FixThumbnailImageView

/**
 * mode is fixed when the adapter is built and is passed through to bindScripture on every bind.
 */
class ScriptureListAdapter(private var mode: Int = 1)
    : BaseListAdapter<Article>(ArticleDiffUtilCallback()) {

    override fun getLayoutId(): Int
        = R.layout.item_scripture

    override fun convert(holder: BaseViewHolder, item: Article) {
        if (mode == 1) {
            (holder.findCachedView(R.id.iv_thumbnail) as FixThumbnailImageView).fixThumbnail()
            // Colors are read through the application context, not the view's context.
            holder.itemView.findViewById<TextView>(R.id.tv_name)
                    .setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.primary_text))
            (holder.findCachedView(R.id.tv_summary) as TextView)
                    .setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.secondary_text))
            (holder.findCachedView(R.id.tv_date) as TextView)
                    .setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.tertiary_text))
            // The !! throws if icon_color resolves to no color state list.
            ContextCompat.getColorStateList(Utils.getApp(), R.color.icon_color)!!.let {
                (holder.findCachedView(R.id.iv_menu) as ImageView).run {
                    ImageViewCompat.setImageTintList(this, it)
                }
            }
            // Gives the row the pressed-state background from the theme's selectableItemBackground
            // attribute.
            holder.itemView.background =
                resolveThemeDrawable(me.zhanghai.android.materialprogressbar.R.attr.selectableItemBackground)
        }

        holder.bindScripture(item, mode)
    }

}
