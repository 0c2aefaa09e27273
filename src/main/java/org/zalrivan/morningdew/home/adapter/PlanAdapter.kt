/*
 * Shows the plans of one home section, at most four on phones and six on tablets, and draws the
 * first phone item with a header layout. Tapping an item turns the shown plans into Plan objects
 * and passes them to the listener from setListener. The same call also gets the tapped image and
 * the parent row index from setPosition.
 */
package org.zalrivan.morningdew.home.adapter

import android.os.Build
import android.view.View
import android.widget.ImageView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.create
import org.zalrivan.morningdew.ext.buildMdOrLdUrl
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.loadImageWithPlaceholder
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.getLocalizedQuantityText
import ui.PlanItemClickListener

class PlanAdapter : BaseAdapter<Article, BaseViewHolder>() {

    /**
     * Base for thumbnail URLs, read from a stored preference under the plan image key and passed
     * to buildMdOrLdUrl.
     */
    private val planUrlPreference = create(ImageCacheKeys.planImageKey, "")
    private val mPlanUrl by planUrlPreference

    private var listener: PlanItemClickListener? = null
    /**
     * Index of the enclosing row in the home list, not of an item in this adapter.
     */
    private var position: Int = 0

    /**
     * Only a phone's first item gets type 0 and the header layout; on tablets every item is type
     * 1.
     */
    override fun getDefItemViewType(position: Int): Int {
        return if (position == 0) {
            if (App.instance().isTablet()) {
                1
            } else {
                0
            }
        } else {
            1
        }
    }

    override fun getItemLayoutIds(): IntArray {
        return intArrayOf(
            R.layout.item_header_plan,
            R.layout.item_plan
        )
    }

    /**
     * Caps the shown count: ten plans show four on a phone and six on a tablet, while three plans
     * show three on either.
     */
    override fun getItemCount(): Int {
        val remoteCount = super.getItemCount()
        val maxCount = if (App.instance().isTablet()) 6 else 4
        return remoteCount.coerceAtMost(maxCount)
    }

    override fun bindItem(holder: BaseViewHolder, item: Article, i: Int) {
        holder.setText(R.id.tv_name, item.title)
        holder.setText(R.id.tv_days,
            context.getLocalizedQuantityText(R.plurals.d_days, item.planDays))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the plan id as the thumbnail's transition name for shared-element transitions,
            // which need Lollipop or later.
            holder.getView<View>(R.id.size_view).transitionName = item.planId
        }
        context.loadImageWithPlaceholder(item.thumbnail.buildMdOrLdUrl(mPlanUrl), holder.getView<ImageView>(R.id.size_view))
        holder.itemView.setOnClickListener {
            // Returns early when isClickAllowed is false, before any list is built.
            if (!isClickAllowed()) return@setOnClickListener
            val firstPlanList = arrayListOf<Plan>()
            // Keeps only the first itemCount plans, so the listener gets the plans the user can
            // see; with ten plans on a phone the list holds four.
            getData().map { Plan(it.planId, it.title, it.thumbnail, it.planDays, lang = it.lang) }
                .filterIndexedTo(firstPlanList) { index, _ -> index < itemCount }
            // indexOf returns the first equal article, so this is the tapped item's index unless
            // an equal article comes earlier.
            listener?.onItemClick(position, recyclerView, firstPlanList, holder.getView(R.id.size_view), getData().indexOf(item))
            GAEventSendUtil.logSpiritPlanClick(item.title, 0)
        }
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setListener(listener: PlanItemClickListener?) {
        this.listener = listener
    }

}
