/*
 * Drives the find screen's category list, where each HomeListBean becomes either a banner row or a
 * category row holding a nested list. getDefItemViewType picks the row kind, and bindCategory
 * fills it. For category rows it attaches a VideoAdapter or ArticleAdapter once per recycled
 * holder and afterwards only feeds that adapter new data. setData recomputes spanCount from the
 * number of categories before passing the data on, so nested lists bound afterward receive that
 * value as their cap. ViewHolderFactory builds banner pages as ThumbnailViewHolder views, and on
 * tablets the banner refresh depends on the orientation remembered in lastPadMode between binds.
 */
package org.zalrivan.morningdew.find.adapter

import com.blankj.utilcode.util.ScreenUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import com.seltafen.MZBannerView
import com.seltafen.transformer.CoverModeTransformer
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.HomeListBean
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.create
import org.zalrivan.morningdew.ext.buildThumbnailUrl
import org.zalrivan.morningdew.ext.loadImageWithPlaceholder
import org.zalrivan.morningdew.ext.loadYoutubeThumbnailHq
import org.zalrivan.morningdew.ext.loadYoutubeThumbnailSd
import org.zalrivan.morningdew.ext.setMargins
import org.zalrivan.morningdew.ext.setOnClickListeners
import org.zalrivan.morningdew.find.MultipleListActivity
import org.zalrivan.morningdew.find.YoutubeActivity
import org.zalrivan.morningdew.home.ArticleDetailActivity
import org.zalrivan.morningdew.home.HomeListActivity
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.lorsavan.screenadapt.adapt.RecyclerViewAdapt
import ui.util.dpToPx
import ui.util.setOnClick
import com.seltafen.holder.MZHolderCreator
import com.seltafen.holder.MZViewHolder

class FindAdapter(data: List<HomeListBean>) : BaseAdapter<Any, BaseViewHolder>() {
    /**
     * Row cap handed to the nested video and article adapters; the init block's setData call sets
     * it to 3 or 5 before any bind.
     */
    private var spanCount = 0
    /**
     * Whether the screen was portrait at the previous tablet banner bind, compared with the
     * current value to detect a rotation.
     */
    private var lastPadMode: Boolean = false
    init {
        setData(data)
    }


    /**
     * Banner categories map to 0, video and article categories share 1 (the titled-list row that
     * bindCategory fills for both), and any other type yields -1. The cast assumes every item is a
     * HomeListBean.
     */
    override fun getDefItemViewType(position: Int): Int {
        val item = getItem(position)
        val type = (item as HomeListBean).type
        return when (type) {
            ContentType.bannerType -> {
                0
            }
            ContentType.videoType -> {
                1
            }
            ContentType.articleType -> {
                1
            }
            else -> {
                -1
            }
        }
    }
    /**
     * Two layout ids, as many as the non-negative view types returned above.
     */
    override fun getItemLayoutIds(): IntArray {
        return intArrayOf(2131558547, 2131558553)
    }

    override fun bindItem(holder: BaseViewHolder, item: Any, position: Int) {
        this.bindCategory(holder, item as HomeListBean, position)
    }

    /**
     * Five or more categories cap each nested list at 3 rows, while fewer categories allow 5, with
     * null data counted as 0. For example, 6 categories give 3 and 4 give 5. The cap is computed
     * before super.setData, so it is already in place for the next bind.
     */
    override fun setData(data: List<Any>?) {
        spanCount = if ((data?.size ?: 0) >=5 ) {
            3
        } else {
            5
        }
        super.setData(data)
    }

    /**
     * Transformer of the most recently configured banner pager; it is shared by all banner rows
     * and is also reset after delayed banner refreshes.
     */
    private var coverTransformer: CoverModeTransformer? = null
    /**
     * Binds one row by its view type, reusing the views and nested adapters already attached to a
     * recycled holder.
     */
    private fun bindCategory(holder: BaseViewHolder, item: HomeListBean, position: Int) {

        when(getDefItemViewType(position)){
            0 -> {
                holder.itemView.run {
                    // The pager's tag stores the transformer it was given. When that equals the
                    // cached one, the pager is already configured and return@run leaves this block
                    // only, not the rest of the bind.
                    if (coverTransformer != null) {
                        val transformer = findViewById<MZBannerView<Article>>(R.id.banner_view).viewPager.getTag()
                        // The pager already uses the current transformer
                        if (transformer == coverTransformer) {
                            return@run
                        }
                    }
                    // Set coverFlow mode
                    val pageTransformer = CoverModeTransformer(findViewById<MZBannerView<Article>>(R.id.banner_view).viewPager)
                    // Cached here and stored as the pager tag below, so the next bind of the same
                    // pager skips rebuilding it.
                    coverTransformer = pageTransformer
                    findViewById<MZBannerView<Article>>(R.id.banner_view).viewPager.setPageTransformer(false, pageTransformer)
                    findViewById<MZBannerView<Article>>(R.id.banner_view).viewPager.setTag(pageTransformer)
                }


                holder.itemView.run {
                    findViewById<MZBannerView<Article>>(R.id.banner_view).start()
                    findViewById<MZBannerView<Article>>(R.id.banner_view).setOnClick { }
                    // The lambda's position indexes the page within item.postList. Article posts
                    // open the detail screen, every other post type opens the video screen, and
                    // each sends its analytics event with 1.
                    findViewById<MZBannerView<Article>>(R.id.banner_view).setBannerPageClickListener { _, position ->
                        val post = item.postList[position]
                        if (post.type == ContentType.articleType) {
                            ArticleDetailActivity.start(
                                this@FindAdapter.context,
                                post
                            )
                            GAEventSendUtil.sendArticleEvent(post.title, 1)
                        } else {

                            YoutubeActivity.start(
                                this@FindAdapter.context,
                                post
                            )
                            GAEventSendUtil.sendVideoEvent(post.title, 1)
                        }
                    }
                    findViewById<MZBannerView<Article>>(R.id.banner_view).setIndicatorVisible(false)
                    // On tablets, refresh with a delay when the value of ScreenUtils.isPortrait() changed since the last bind
                    val interval = if (App.instance().isTablet()) {
                        if(findViewById<MZBannerView<Article>>(R.id.banner_view).isPagesSet()) {
                            val newPadModel = ScreenUtils.isPortrait()
                            (if(lastPadMode != newPadModel) 600L else -1L).also { lastPadMode = newPadModel } }
                        else{
                            lastPadMode = ScreenUtils.isPortrait()
                            -1L
                        }
                    } else -1L

                    // The first bind installs pages through ViewHolderFactory. Later binds only
                    // replace the data: after a rotation this is delayed by interval - 100 = 500
                    // ms and the transformer is reset 50 ms after that, otherwise it happens
                    // immediately.
                    if(!findViewById<MZBannerView<Article>>(R.id.banner_view).isPagesSet()) {
                        findViewById<MZBannerView<Article>>(R.id.banner_view).setPages(item.postList, ViewHolderFactory())
                    }else if(interval != -1L){
                        val banner = findViewById<MZBannerView<Article>>(R.id.banner_view)
                        banner.postDelayed({
                            try {
                                // Exceptions from setData are printed and swallowed, so a failed
                                // refresh does not escape the posted task.
                                banner.setData(item.postList)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (coverTransformer != null) {
                                banner.postDelayed({
                                    coverTransformer?.reset()
                                }, 50)
                            }
                        }, interval - 100)
                    }else{
                        try {
                            findViewById<MZBannerView<Article>>(R.id.banner_view).setData(item.postList)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    findViewById<MZBannerView<Article>>(R.id.banner_view).start(interval);
                }
            }
            1 ->{
                holder.itemView.findViewById<TextView>(R.id.tv_category_title).setText(item.categoryTitle)
                // Video and article categories share this row layout, so each branch sets the more
                // buttons' visibility for the current device on every bind.
                when((getItem(position) as HomeListBean).type) {
                    ContentType.videoType -> {
                        if (App.instance().isTablet()) {
                            holder.itemView.findViewById<TextView>(R.id.tv_more).hide(gone = true)
                            holder.itemView.findViewById<View>(R.id.line).setMargins(0, dpToPx(12f), 0, 0)
                            holder.itemView.findViewById<TextView>(R.id.tv_category_more).visible()
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tv_more).visible()
                            holder.itemView.findViewById<TextView>(R.id.tv_category_more).hide(gone = true)
                        }
                        // A nested VideoAdapter, together with its layout manager and click
                        // listeners, is created only when the holder does not already carry one. A
                        // recycled holder keeps them and, in the else branch, is only re-adapted
                        // and given the current cap and new data.
                        if (holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter !is VideoAdapter) {
                            if (App.instance().isTablet()) {
                                holder.itemView.findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(context,3)
                                RecyclerViewAdapt(holder.itemView.findViewById<RecyclerView>(R.id.rv_list), 3, 4).adapt()
                            } else {
                                holder.itemView.findViewById<RecyclerView>(R.id.rv_list).layoutManager =
                                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            }
                            holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter = VideoAdapter(item.postList)
                            (holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter as VideoAdapter).setMaxCount(spanCount)
                            setOnClickListeners(
                                holder.itemView.findViewById<TextView>(R.id.tv_more),
                                holder.itemView.findViewById<TextView>(R.id.tv_category_more)) {
                                // The row is read again from holder.relativePosition at click
                                // time, because the listener is attached once and survives
                                // rebinding to other categories. A category with subcategories
                                // opens the multi-list screen; otherwise the single list screen
                                // opens.
                                val item = getItem(holder.relativePosition) as HomeListBean
                                if (!item.subCategory.isNullOrEmpty()) {
                                    MultipleListActivity.launch(context, item.categoryTitle, item.subCategory)
                                } else {
                                    HomeListActivity.start(context, item)
                                }
                                GAEventSendUtil.logFindMoreCategory(item.categoryTitle)

                            }
                        } else{
                            RecyclerViewAdapt(holder.itemView.findViewById<RecyclerView>(R.id.rv_list), 3, 4).adapt()
                            (holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter as VideoAdapter).setMaxCount(spanCount)
                            (holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter as VideoAdapter).setData(item.postList)
                        }
                    }
                    ContentType.articleType -> {
                        if (App.instance().isTablet()) {
                            holder.itemView.findViewById<TextView>(R.id.tv_more).hide(gone = true)
                            holder.itemView.findViewById<View>(R.id.line).setMargins(0, dpToPx(12f), 0, 0)
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tv_category_more).hide(gone = true)
                        }
                        // Same attach-once rule as the video branch. Tablets use a two-column grid
                        // and phones a vertical list, and only the more button left visible on
                        // that device gets a click listener.
                        if (holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter !is ArticleAdapter) {
                            if (App.instance().isTablet()) {
                                holder.itemView.findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(context,2)
                            } else {
                                holder.itemView.findViewById<RecyclerView>(R.id.rv_list).layoutManager =
                                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            }

                            holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter = ArticleAdapter(item.postList)
                            (holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter as ArticleAdapter).setSpanCount(
                                spanCount
                            )
                            if (App.instance().isTablet()) {
                                holder.itemView.findViewById<TextView>(R.id.tv_category_more).setOnClick {
                                    // Looked up at click time for the same reason as in the video
                                    // branch.
                                    val item = getItem(holder.relativePosition) as HomeListBean
                                    HomeListActivity.start(context, item)


                                }
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tv_more).setOnClick {
                                    val item = getItem(holder.relativePosition) as HomeListBean
                                    HomeListActivity.start(context, item)
                                }
                            }
                        } else{
                            (holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter as ArticleAdapter).setSpanCount(spanCount)
                            (holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter as ArticleAdapter).setData(item.postList)
                        }

                    }
                }
            }
        }
    }

    /**
     * Supplies the banner with a new ThumbnailViewHolder for each page when setPages installs
     * pages.
     */
    class ViewHolderFactory : MZHolderCreator<ThumbnailViewHolder> {
        override fun createViewHolder(): ThumbnailViewHolder {
            return ThumbnailViewHolder()
        }
    }

    /**
     * Builds one banner page; createView must run before onBind, since the lateinit views are only
     * assigned there.
     */
    class ThumbnailViewHolder : MZViewHolder<Article> {
        private lateinit var mImageView: ImageView
        private lateinit var thumbnailLayout: View
        private lateinit var mTitle: TextView
        /**
         * Value read through the create delegate under ImageCacheKeys.articleImageKey, with an
         * empty default; it is passed to buildThumbnailUrl for non-video posts.
         */
        private var mArticleImage by create(ImageCacheKeys.articleImageKey, "")

        override fun createView(context: Context): View {
            val view = LayoutInflater.from(context).inflate(2131558546, null)
            mImageView = view.findViewById(R.id.iv_thumbnail)
            thumbnailLayout = view.findViewById(R.id.rl_thumbnail)
            mTitle = view.findViewById(R.id.tv_title)
            return view
        }

        override fun onBind(context: Context, position: Int, data: Article) {
            mTitle.text = data.title
            // A non-empty videoId marks a YouTube post: tablets load the SD thumbnail and phones
            // the HQ one. Other posts load a URL built from their thumbnail field, shown with a
            // placeholder.
            if (data.videoId.isNotEmpty()) {
                if (App.instance().isTablet()) {
                    context.loadYoutubeThumbnailSd(data.videoId, mImageView)
                } else {
                    context.loadYoutubeThumbnailHq(data.videoId, mImageView)
                }
            } else {
               val url =  buildThumbnailUrl(
                   data.thumbnail,
                   mArticleImage,
                   context
               )
                context.loadImageWithPlaceholder(url, mImageView)
            }

        }

    }
}
