// Stand-in for MZBannerView (com.github.pinguo-zhouwei:MZBannerView, JitPack only, not served; the app carries it
// renamed to com.seltafen): a banner of pages built by MZViewHolders on a ViewPager, with page clicks, a dot
// indicator and auto-play that moves to the next page every few seconds while started.
package com.seltafen

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.seltafen.holder.MZHolderCreator
import com.seltafen.holder.MZViewHolder

class MZBannerView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    fun interface BannerPageClickListener {
        fun onPageClick(view: View, position: Int)
    }

    private val pager = CustomViewPager(context)
    private val indicator = LinearLayout(context)
    private val handler = Handler(Looper.getMainLooper())
    private var pages: List<T> = emptyList()
    private var creator: MZHolderCreator<out MZViewHolder<T>>? = null
    private var pageClickListener: BannerPageClickListener? = null
    private var playing = false
    private val delayedTime = 3000L

    private val nextPage = object : Runnable {
        override fun run() {
            if (!playing || pages.size < 2) return
            // The stub wraps from the last page to the first by setting currentItem back to 0, so
            // the pager scrolls back across every page. The library loops by default instead: its
            // adapter counts many times the real number of pages, so auto-play keeps moving
            // forward.
            pager.currentItem = (pager.currentItem + 1) % pages.size
            handler.postDelayed(this, delayedTime)
        }
    }

    val viewPager: ViewPager
        get() = pager

    init {
        val sidePadding = (24 * resources.displayMetrics.density).toInt()
        // Pages here get only side padding. The library's default Meizu-style mode also scales
        // neighbouring pages with a page transformer, which this stub never sets.
        pager.setPadding(sidePadding, 0, sidePadding, 0)
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        indicator.orientation = LinearLayout.HORIZONTAL
        indicator.gravity = Gravity.CENTER
        addView(indicator, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            bottomMargin = sidePadding / 2
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateIndicator(position)
            }
        })
    }

    /** Whether pages have been set with [setPages]. */
    fun isPagesSet(): Boolean = creator != null

    fun setPages(data: List<T>, holderCreator: MZHolderCreator<out MZViewHolder<T>>) {
        creator = holderCreator
        setData(data)
    }

    /** Replaces the pages, keeping the holder creator given to [setPages]. */
    fun setData(data: List<T>) {
        pages = data
        pager.adapter = BannerAdapter()
        buildIndicator()
    }

    fun setBannerPageClickListener(listener: BannerPageClickListener) {
        pageClickListener = listener
    }

    fun setIndicatorVisible(visible: Boolean) {
        indicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun start() {
        playing = true
        handler.removeCallbacks(nextPage)
        handler.postDelayed(nextPage, delayedTime)
    }

    /** Starts auto-play after the delay, or now when the delay is negative. */
    fun start(delay: Long) {
        if (delay < 0) {
            start()
        } else {
            handler.postDelayed({ start() }, delay)
        }
    }

    override fun onDetachedFromWindow() {
        playing = false
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    private fun buildIndicator() {
        indicator.removeAllViews()
        val size = (6 * resources.displayMetrics.density).toInt()
        for (i in pages.indices) {
            val dot = View(context)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0xFFFFFFFF.toInt())
            }
            indicator.addView(dot, LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        updateIndicator(pager.currentItem)
    }

    private fun updateIndicator(position: Int) {
        for (i in 0 until indicator.childCount) {
            indicator.getChildAt(i).alpha = if (i == position) 1f else 0.4f
        }
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int = pages.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = creator!!.createViewHolder()
            val view = holder.createView(container.context)
            holder.onBind(container.context, position, pages[position])
            view.setOnClickListener { pageClickListener?.onPageClick(it, position) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        // Pages are rebuilt whenever the data is replaced.
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE
    }
}
