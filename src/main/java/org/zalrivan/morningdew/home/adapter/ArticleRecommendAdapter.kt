/*
 * Reuses the article list row with viewType 3, then restyles each bound row. It runs fixThumbnail
 * on the thumbnail, sets the title and date colors, and tints the menu icon from app resources. It
 * also applies a selectable background resolved from the theme. On tablets the horizontal
 * guideline is moved from a percentage to a fixed pixel offset.
 */
package org.zalrivan.morningdew.home.adapter

import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import carbon.custom.AutoEllipsizeView
import carbon.widget.ImageView

import com.blankj.utilcode.util.Utils

import me.zhanghai.android.materialprogressbar.R as MaterialProgressBarR

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.getAppContext
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.resolveThemeDrawable
import org.zalrivan.morningdew.view.FixThumbnailImageView

import ui.util.dpToPx

open class ArticleRecommendAdapter : ArticleListAdapter() {
    override val viewType: Int
        get() = 3

    override fun bindItem(holder: BaseViewHolder, item: Article) {
        // The parent binding runs first, so the colors, tint and background set below are the
        // values left on the views.
        super.bindItem(holder, item)
        val ivThumbnail = (holder.findCachedView(R.id.iv_thumbnail) as FixThumbnailImageView)
        ivThumbnail.fixThumbnail()
        (holder.findCachedView(R.id.tv_title) as AutoEllipsizeView).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.colorItemTitle))
        (holder.findCachedView(R.id.tv_date) as TextView).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.colorItemDate))

        val dotView = (holder.findCachedView(R.id.iv_menu) as ImageView)
        // The !! throws if the color state list resolves to null.
        val colors = ContextCompat.getColorStateList(Utils.getApp(), R.color.bottom_sheet_text_color)!!
        ImageViewCompat.setImageTintList(dotView, colors)

        holder.itemView.background = resolveThemeDrawable(MaterialProgressBarR.attr.selectableItemBackground)
        // on tablets the guideline is placed by a fixed offset instead of a percentage
        if (App.getInstance().isTablet) {
            // A percent of -1 clears the percentage so the begin offset below takes effect.
            holder.getView<Guideline>(R.id.guide_line_h).setGuidelinePercent(-1f)
            // For example, a smaller screen side of 1600 px gives 480 px, plus 8dp (16 px at
            // density 2), for 496 px.
            holder.getView<Guideline>(R.id.guide_line_h).setGuidelineBegin((getScreenMinSize(getAppContext()) * 0.3 + dpToPx(8)).toInt())
        }
    }
}
