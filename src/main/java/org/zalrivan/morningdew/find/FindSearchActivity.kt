/*
 * Runs a search screen whose pager holds two FindSearchFragment instances, one set to the article
 * content type and one to the video type. A submitted query is stored in currentQuery and passed
 * to the fragment on the visible page. Selecting another page passes currentQuery to that page's
 * fragment too, so both tabs search the same term. Opening the search view hides the pager and the
 * tab strip, and closing it shows them again. initViews must create and type both fragments before
 * initViewPager adds them to the adapter.
 */
package org.zalrivan.morningdew.find

import com.blankj.utilcode.util.ActivityUtils
import android.content.Context
import android.graphics.Paint
import android.text.TextPaint
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import com.lapism.searchview.SearchView
import com.lapism.searchview.SearchDbKeys
import kotlinx.android.synthetic.main.activity_find_search.*
import org.zalrivan.morningdew.annotation.NightModeAware
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.base.ViewPagerAdapter
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.ext.PageChangeListener
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.showContextToast
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import ui.util.isNetworkConnected
import ui.util.pxToDp

@NightModeAware
class FindSearchActivity : BaseActivity() {

    private var currentQuery = ""
    private lateinit var articleFragment: FindSearchFragment
    private lateinit var videoFragment: FindSearchFragment
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_find_search
    }

    /**
     * Order matters: the fragments are lateinit, so they must be built and typed before
     * initViewPager registers them, and initTabLayout measures the tab strip that initViewPager
     * has wired to the pager.
     */
    override fun initViews() {
        articleFragment = FindSearchFragment()
        videoFragment = FindSearchFragment()

        val contentType = ContentType
        articleFragment.setType(contentType.articleType)
        videoFragment.setType(contentType.videoType)

        initViewPager()
        initSearchView()
        initTabLayout()
    }

    private fun initSearchView() {
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

            // Empty submits are ignored and are not stored or logged, but true is returned either
            // way, so every submit counts as handled.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (query.isNotEmpty()) {
                    currentQuery = query
                    getCurrentFragment().search(query)
                    GAEventSendUtil.logSearchFind(query)
                }
                return true
            }
        })

        search_view.setOnOpenCloseListener(object : SearchView.OnOpenCloseListener {
            override fun onClose(): Boolean {
                search_view.tabLayout.visible()
                view_pager.visible()
                return true
            }

            override fun onOpen(): Boolean {
                view_pager.hide()
                search_view.tabLayout.hide()
                return true
            }
        })

        search_view.setOnMenuClickListener {
            finish()
        }

        search_view.setShouldClearOnClose(false)
        search_view.setSearchDbKey(SearchDbKeys.FIND)
        search_view.setVoice(true)
        search_view.setShadow(true)
    }

    private fun initTabLayout() {
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = resources.getDimension(R.dimen.tab_text_size)
        val articleTextWidth = textPaint.measureText(getString(R.string.find_article))
        val videoTextWidth = textPaint.measureText(getString(R.string.find_video))
        // Width left beside the two tab titles, shared out as tab padding
        val padding = getScreenMinSize().toFloat() - articleTextWidth - videoTextWidth

        // Left and right padding are each a sixth of the spare width. For example, a 1080px
        // minimum screen side with 200px and 160px titles leaves 720px, so each side gets 120px
        // before conversion to dp.
        val tabPaddingLeft = padding / 6.toFloat()
        val tabPaddingRight = padding / 6.toFloat()

        setScreenAdapt(ScreenAdapt().adaptMargins(search_view.tabLayout, tabPaddingLeft.pxToDp(), tabPaddingRight.pxToDp()))
    }

    private fun initViewPager() {
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPagerAdapter.addFragment(articleFragment, getString(R.string.find_article))
        viewPagerAdapter.addFragment(videoFragment, getString(R.string.find_video))
        view_pager.adapter = viewPagerAdapter

        search_view.tabLayout.setViewPager(view_pager)
        // The strip starts hidden and is shown only by the search view's onClose.
        search_view.tabLayout.hide()
        view_pager.addOnPageChangeListener(PageChangeListener().apply {
            setOnPageSelectedListener {
                // Selecting a page passes the current query to that page's fragment.
                // FindSearchFragment.search returns early for an empty query or for one equal to
                // its own keyword, so returning to an already searched tab does not reload it.
                getCurrentFragment().search(currentQuery)
            }
        })
    }

    private fun getCurrentFragment(): FindSearchFragment {
        // The pager index matches the order of addFragment calls, so index 0 is the article
        // fragment and index 1 is the video fragment.
        return viewPagerAdapter.getItem(view_pager.currentItem) as FindSearchFragment
    }

    companion object {
        fun start(context: Context) {
            // Without a network connection a toast is shown and the activity is not started.
            if (!isNetworkConnected(context)) {
                context.showContextToast(R.string.no_network)
                return
            }

            ActivityUtils.startActivity(FindSearchActivity::class.java)
        }
    }
}
