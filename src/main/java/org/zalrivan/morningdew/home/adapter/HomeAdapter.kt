/*
 * Builds the home feed: each HomeListBean becomes one row whose type follows its content type,
 * either a daily word card or a titled section that holds its own nested RecyclerView. Article and
 * video sections share one layout and an ArticleAdapter whose compact mode and span lookup are set
 * on each bind. Plan sections hold a PlanAdapter instead. The plan click listener should be set
 * before plan rows are first bound, because it is handed to the nested adapter only when that
 * adapter is created.
 */
package org.zalrivan.morningdew.home.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.HomeListBean
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.home.GodWordDetailFragment
import org.zalrivan.morningdew.home.GodWordListActivity
import org.zalrivan.morningdew.home.HomeListActivity
import org.zalrivan.morningdew.util.GAEventSendUtil
import ui.PlanItemClickListener
import ui.util.dpToPx
import ui.util.setOnClick

class HomeAdapter(list: List<HomeListBean>) : BaseAdapter<HomeListBean, BaseViewHolder>() {

    /**
     * Passed to each nested PlanAdapter when it is created; while null, plan taps reach no
     * callback.
     */
    private var planClickListener: PlanItemClickListener? = null

    init {
        setData(list)
    }

    /**
     * Maps content types to rows 0 to 3, so a video section at any position gives 2; any other
     * type gives -1.
     */
    override fun getDefItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item.type) {
            ContentType.dailyGodWordType -> 0
            ContentType.articleType -> 1
            ContentType.videoType -> 2
            ContentType.planType -> 3
            else -> -1
        }
    }

    /**
     * Listed in view-type order 0 to 3: the daily word has its own card, while article, video and
     * plan sections reuse one layout with a nested list.
     */
    override fun getItemLayoutIds(): IntArray {
        return intArrayOf(
            R.layout.item_home_god_word,
            R.layout.item_home_rv,
            R.layout.item_home_rv,
            R.layout.item_home_rv
        )
    }

    /**
     * Sets the section title on every row, then fills the parts that belong to this row's type.
     * Holders are recycled, so each branch resets visibility and the nested adapter instead of
     * assuming a fresh view.
     */
    override fun bindItem(holder: BaseViewHolder, item: HomeListBean, i: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_category_title).text = item.categoryTitle
        when (getDefItemViewType(i)) {
            // The daily word shows only the first post, so postList must hold at least one Article
            // here.
            0 -> {
                (holder.findCachedView(R.id.tv_content) as TextView).text = (item.postList[0] as Article).content
                val tvViewAll = (holder.findCachedView(R.id.tv_view_all) as TextView)
                tvViewAll.setOnClick {
                    val godWordFragment = GodWordDetailFragment.newInstance((item.postList[0] as Article).content)
                    // Opens the full text as a dialog over the main activity; the !! throws if
                    // there is no main activity when tapped.
                    godWordFragment.showDialog(App.instance().getMainActivity()!!.supportFragmentManager)
                    GAEventSendUtil.logHomeDailyWord()
                }
                val tvCategoryMore = (holder.findCachedView(R.id.tv_category_more) as TextView)
                tvCategoryMore.setOnClick {
                    GodWordListActivity.startActivity(it.context, item.categoryTitle)
                }
            }
            // Article and video rows share item_home_rv, so a holder recycled from one kind may
            // come back as the other.
            1, 2 -> {
                (holder.getView<View>(R.id.tv_category_title).layoutParams as ViewGroup.MarginLayoutParams)
                    .topMargin = (-4).dpToPx
                // Tablets show tv_category_more and phones show tv_more; the unused link is set
                // gone so it takes no space.
                if (App.instance().isTablet()) {
                    holder.itemView.findViewById<TextView>(R.id.tv_more).hide(gone = true)
                    holder.itemView.findViewById<TextView>(R.id.tv_category_more).visible()
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_more).visible()
                    holder.itemView.findViewById<TextView>(R.id.tv_category_more).hide(gone = true)
                }
                val rvList = holder.itemView.findViewById<RecyclerView>(R.id.rv_list)
                // The nested adapter is rebuilt when it is missing, is not an ArticleAdapter, or
                // is in the wrong mode. compactMode is true for articles and false for videos, so
                // a holder moving from a video row (false) to an article row (true) gets a new
                // adapter and layout manager.
                if (rvList.adapter == null || !(rvList.adapter is ArticleAdapter) || (rvList.adapter as ArticleAdapter).compactMode != (getDefItemViewType(i) == 1)) {
                    rvList.adapter = ArticleAdapter().apply {
                        compactMode = getDefItemViewType(i) == 1
                    }
                    if (App.instance().isTablet()) {
                        // Two columns on tablets; the lookup lets the first video span both
                        // columns while articles take one cell each.
                        rvList.layoutManager = GridLayoutManager(context, 2).apply {
                            spanSizeLookup = MySpanSizeLookup(getDefItemViewType(i) == 1)
                        }
                    } else {
                        rvList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    }
                } else {
                    if (App.instance().isTablet()) {
                        ((rvList.layoutManager as GridLayoutManager).spanSizeLookup as MySpanSizeLookup).setArticle(
                            getDefItemViewType(i) == 1
                        )
                    }
                    (rvList.adapter as ArticleAdapter).compactMode = getDefItemViewType(i) == 1
                }
                (rvList.adapter as ArticleAdapter).setData(item.postList)
                val tvMore = holder.itemView.findViewById<TextView>(R.id.tv_more)
                tvMore.setOnClick {
                    // Reads the row at holder.relativePosition instead of the captured item, so
                    // the link opens the section the holder shows now.
                    val homeListBean = getItem(holder.relativePosition)
                    HomeListActivity.start(context, homeListBean)
                    // Logs 1 for an article section and 2 for a video section.
                    GAEventSendUtil.logHomeMore(if (getDefItemViewType(i) == 1) 1 else 2)
                }
                val tvCategoryMore = holder.itemView.findViewById<TextView>(R.id.tv_category_more)
                tvCategoryMore.setOnClick {
                    val homeListBean = getItem(holder.relativePosition)
                    HomeListActivity.start(context, homeListBean)
                    GAEventSendUtil.logHomeMore(if (getDefItemViewType(i) == 1) 1 else 2)
                }
            }
            3 -> {
                (holder.getView<View>(R.id.tv_category_title).layoutParams as ViewGroup.MarginLayoutParams)
                    .topMargin = (-4).dpToPx
                holder.itemView.findViewById<TextView>(R.id.tv_more).hide(gone = true)
                holder.itemView.findViewById<TextView>(R.id.tv_category_more).hide(gone = true)

                val rvList = holder.itemView.findViewById<RecyclerView>(R.id.rv_list)
                // A PlanAdapter is created once per holder; later binds only refresh its row index
                // and data.
                if (rvList.adapter == null || rvList.adapter !is PlanAdapter) {
                    if (App.instance().isTablet()) {
                        // PlanAdapter gives every tablet item the same item_plan layout, and this
                        // grid uses no span lookup.
                        rvList.layoutManager = GridLayoutManager(context, 2)
                    } else {
                        rvList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    }
                    rvList.adapter = PlanAdapter().apply {
                        setListener(planClickListener)
                        setPosition(i)
                    }
                }
                (rvList.adapter as PlanAdapter).apply {
                    // Refreshed on every bind because the holder may now sit at another row, and
                    // this index is what PlanAdapter reports to the listener.
                    setPosition(i)
                }.setData(item.postList)
            }
        }

    }

    /**
     * Takes effect only for PlanAdapters created after this call.
     */
    fun setPlanClickListener(planClickListener: PlanItemClickListener?) {
        this.planClickListener = planClickListener
    }

    // The first item spans both grid columns unless the list shows articles
    class MySpanSizeLookup(private var isArticle: Boolean) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (position == 0 && !isArticle) 2 else 1
        }

        /**
         * Lets a reused grid switch between article and video rows without a new layout manager.
         */
        fun setArticle(value: Boolean) {
            isArticle = value
        }
    }
}
