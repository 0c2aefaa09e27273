/*
 * Shows a favorites screen with three tabbed child pages (scripture, article, video) in a
 * ViewPager tied to a sliding tab strip, and coordinates collection syncing through
 * SyncUpLoadCollectionDataSource. When the view is built or the fragment is shown again, it sets
 * the view model's refresh flag to false and registers a one-shot callback. That callback runs
 * syncCollection and sets the flag to true when it finishes; syncIfDue is then called. When the
 * fragment is hidden or its view is destroyed, sync is called with the activity, and visibility
 * changes are forwarded to every child page.
 */
package org.zalrivan.morningdew.more

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.base.ViewPagerAdapter
import org.zalrivan.morningdew.more.datasource.MyCollectionViewModel
import org.zalrivan.morningdew.more.datasource.SyncUpLoadCollectionDataSource
import ui.util.dpToPx

class MyCollectionFragment : BaseFragment() {
    /**
     * Scoped to this fragment and created lazily, so initView and onHiddenChanged share one view
     * model instance.
     */
    private val mCollectionViewModel by lazy {
        ViewModelProviders.of(this).get(MyCollectionViewModel::class.java)
    }

    override val layoutId: Int get() = R.layout.fragment_collection

    override fun setupToolbar() {
        val fakeToolbar: View? = mRootView.findViewById<View>(R.id.fake_toolbar)
        if (activity != null && fakeToolbar != null) {
            if (fakeToolbar is Toolbar) {
                val appCompatActivity = activity as AppCompatActivity?
                appCompatActivity!!.setSupportActionBar(fakeToolbar)
                val bar: androidx.appcompat.app.ActionBar? = appCompatActivity.supportActionBar
                if (bar != null) {
                    // Tablets get no up arrow and 24dp start and end content insets; other devices
                    // show the up arrow.
                    if (App.getInstance().isTablet) {
                        bar.setDisplayHomeAsUpEnabled(false)
                        fakeToolbar.setContentInsetsRelative(24f.dpToPx(), 24f.dpToPx())
                    } else {
                        // A value of -1 means no custom icon, so the default up indicator is kept.
                        if (navigationIconRes != -1) {
                            bar.setHomeAsUpIndicator(navigationIconRes)
                        }
                        bar.setDisplayHomeAsUpEnabled(true)
                    }
                }
            }
        }
    }

    override fun initData() {

    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView() and is skipped when the fragment has no activity.
        activity?.run { SyncUpLoadCollectionDataSource.sync(this) }
        super.onDestroyView()
    }

    override fun initView() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.menu_my_favorites)
        // With three pages, a limit of 2 on each side keeps all of them alive once they are
        // created.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 2
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(
            CollectionScriptureFragment(),
            getString(R.string.app_scripture)
        )
        adapter.addFragment(
            CollectionArticleFragment(),
            getString(R.string.find_article)
        )
        adapter.addFragment(
            CollectionVideoFragment(),
            getString(R.string.find_video)
        )
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))
        // The flag stays false while a refresh is pending and becomes true only after
        // syncCollection reports completion.
        mCollectionViewModel.getRefreshFinish().value = false
        SyncUpLoadCollectionDataSource.setCallback {
            mCollectionViewModel.syncCollection(this) {
                mCollectionViewModel.getRefreshFinish().value = true
            }
            // The callback clears itself, so it fires once per registration.
            SyncUpLoadCollectionDataSource.setCallback(null)
        }
        SyncUpLoadCollectionDataSource.syncIfDue(activity)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val viewPager = view?.findViewById<ViewPager>(R.id.view_pager)
        if (viewPager != null && viewPager.adapter != null) {
            val adapter: ViewPagerAdapter = viewPager.adapter as ViewPagerAdapter
            // Every page is cast to BaseMyCollectionFragment and receives the same hidden flag.
            for (fragment in adapter.getFragments()) {
                (fragment as BaseMyCollectionFragment).onVisibleChanged(hidden)
            }
        }
        // Showing the fragment again repeats the refresh sequence from initView.
        if (!hidden) {
            mCollectionViewModel.getRefreshFinish().value = false
            SyncUpLoadCollectionDataSource.setCallback {
                mCollectionViewModel.syncCollection(this) {
                    mCollectionViewModel.getRefreshFinish().value = true
                }
                SyncUpLoadCollectionDataSource.setCallback(null)
            }
            SyncUpLoadCollectionDataSource.syncIfDue(activity)
        } else {
            // Hiding the fragment calls sync and returns the pager to its first tab.
            activity?.run { SyncUpLoadCollectionDataSource.sync(this) }
            // revert to 0
            view?.findViewById<ViewPager>(R.id.view_pager)?.run { currentItem = 0 }
        }
    }
}
