/*
 * Shows a category's plans as horizontal cards with a title, a localized day count and a 2:1
 * image, and compares lists through PlanDiffUtilCallback. Binding happens in bindItem using the
 * adapter position, and convert is left empty. A tap passes through isClickAllowed, then calls
 * onPlanClick with the row position set by the owner, the list, the image view and that position,
 * and logs an analytics event.
 */
package org.zalrivan.morningdew.plan.adapter

import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.buildMdOrLdUrl
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.loadImageWithPlaceholder
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.getLocalizedQuantityText
import ui.PlanItemClickListener
import ui.util.dpToPx

/**
 * The constructor's data is used only to seed the list through setList in init.
 */
class RecPlanListAdapter(data: List<Plan>) :
    BaseListAdapter<Plan>(PlanDiffUtilCallback()) {

    /**
     * This key is the same one RecPlanAdapter reads. Although it is a val, the delegate is
     * consulted on each access.
     */
    private val mPlanUrl: String by PreferencesDelegateFactory.create(
        ImageCacheKeys.planImageKey,
        ""
    )

    /**
     * Initializers run in declaration order, so this setList runs before planPosition and
     * onPlanClick receive their defaults of 0 and null.
     */
    init {
        setList(data)
    }

    var planPosition = 0
    var onPlanClick: PlanItemClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.item_rec_plan_list
    }

    /**
     * The click listener captures the position from bind time and reports that index when tapped.
     */
    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        holder.setText2(R.id.tv_title, item.title)
        // item.planDays chooses the plural form of input_day_small.
        holder.setText2(
            R.id.day_count,
            context.getLocalizedQuantityText(R.plurals.input_day_small, item.planDays)
        )
        // Same widths as RecCategoryAdapter: four per tablet row after subtracting 112dp, 60% of
        // getScreenMinSize on phones.
        val itemWidth: Int =
            if (App.getInstance().isTablet()) {
                (holder.itemView.context.getScreenMaxSize() - 112.dpToPx()) / 4
            } else {
                (holder.itemView.context.getScreenMinSize() * 0.6f).toInt()
            }
        // On a tablet the example width of 344 px gives a 172 px tall image.
        holder.getView<View>(R.id.image).layoutParams.width = itemWidth
        holder.getView<View>(R.id.image).layoutParams.height = itemWidth / 2
        context.loadImageWithPlaceholder(
            item.image.buildMdOrLdUrl(mPlanUrl),
            holder.getView<ImageView>(R.id.image)
        )

        // This tags the image with the plan id for shared-element transitions on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.getView<View>(R.id.image).transitionName = item.id
        }
        holder.itemView.setOnClickListener {
            if (isClickAllowed()) {
                onPlanClick?.onItemClick(
                    planPosition,
                    holder.itemView.parent as RecyclerView,
                    dataList,
                    holder.getView(R.id.image),
                    position
                )
                GAEventSendUtil.logSpiritPlanClick(item.title, 1)
            }
        }
    }

    /**
     * Nothing is bound here; bindItem above sets every view.
     */
    override fun convert(holder: BaseViewHolder, item: Plan) {}
}
