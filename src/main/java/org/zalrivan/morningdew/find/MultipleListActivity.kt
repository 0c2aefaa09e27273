/*
 * Opens a screen that shows one video list page per sub-category, with tabs to switch between them
 * and a floating chat button. The title and the sub-category list come in as launch extras and are
 * read back through argument delegates. initViews builds one VideoListFragment per sub-category,
 * puts them in a ViewPager tied to the tab strip, and binds the chat button to ChatStore.
 * findViewCached stores each view it finds, so later lookups of the same id skip findViewById.
 */
package org.zalrivan.morningdew.find

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import com.flyco.tablayout.SlidingTabLayout
import com.github.alrabex.jetpack.arguments.ArgumentDelegate
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.SubCategoryBean
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.base.ViewPagerAdapter
import org.zalrivan.morningdew.livechat.bindHomeChatModel
import org.lorsavan.livechat.ChatStore
import org.lorsavan.livechat.HomeChatContainer
import org.jetbrains.anko.internals.AnkoInternals

@e1.b_2
class MultipleListActivity : BaseActivity() {
    /**
     * Packs the title and sub-category list as extras under the keys "title" and "subCategory",
     * which the delegates below read back.
     */
    companion object Launcher {
        fun launch(context: Context, title: String, subCategory: List<SubCategoryBean>) {
            AnkoInternals.internalStartActivity(
                context, MultipleListActivity::class.java,
                arrayOf(
                    "title" to title,
                    "subCategory" to subCategory
                )
            )
        }
    }

    /**
     * The key must match the one launch uses, or the argument is not found.
     */
    private val mTitle: String by ArgumentDelegate<String>(String::class.java, null, this, "title", null)
    @Suppress("UNCHECKED_CAST")
    private val mSubCategory: ArrayList<SubCategoryBean> by ArgumentDelegate<ArrayList<SubCategoryBean>>(
        ArrayList::class.java as Class<ArrayList<SubCategoryBean>>, null, this, "subCategory", null
    )
    private lateinit var mViewPagerAdapter: ViewPagerAdapter
    /**
     * Maps view ids to views that were found; used only by findViewCached.
     */
    var viewCache = mutableMapOf<Int, View?>()

    // 按 id 查找视图，找到后缓存
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(@IdRes id: Int): T? {
        var view = viewCache[id]
        // A failed lookup is not stored, so a missing view is searched for again on the next call.
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    override fun getLayoutId(): Int
        = R.layout.activity_multiple_list

    override fun initViews() {
        findViewCached<Toolbar>(R.id.toolbar)!!.run { setTitle(mTitle) }

        // With a single sub-category there is nothing to switch to, so the tab strip is removed
        // from the layout.
        if (mSubCategory.size == 1) {
            findViewCached<SlidingTabLayout>(R.id.tab_layout)!!.run {
                this.hide(gone = true)
            }
        }

        mViewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        mSubCategory.forEach {
            val fragment = VideoListFragment.newInstance(it)
            // The chat button stays as the layout sets it until some page reports that its data
            // has loaded.
            fragment.onDataLoaded = {
                findViewCached<HomeChatContainer>(R.id.chat_float_btn)!!.run { this.visible() }
            }
            mViewPagerAdapter.addFragment(fragment, it.title)
        }

        findViewCached<ViewPager>(R.id.view_pager)!!.run {
            adapter = mViewPagerAdapter
        }

        findViewCached<SlidingTabLayout>(R.id.tab_layout)!!.setViewPager(findViewCached<ViewPager>(R.id.view_pager))
        // Keeps every page alive at once; for example, 4 sub-categories give a limit of 3.
        findViewCached<ViewPager>(R.id.view_pager)!!.offscreenPageLimit = mSubCategory.size - 1

        // Each chat model ChatStore delivers is bound to the floating chat button, with a label
        // naming this list page.
        ChatStore.instance.observe(this) { chatModel ->
            findViewCached<HomeChatContainer>(R.id.chat_float_btn)!!.apply {
                bindHomeChatModel(chatModel, "列表页")
            }
        }
    }


}
