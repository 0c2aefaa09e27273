package org.zalrivan.morningdew.plan

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.plan.transition.PlanFinisher
import com.blankj.utilcode.util.hide as b
import org.zalrivan.morningdew.util.IntentHelper
import kotlinx.android.synthetic.main.activity_youtube.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.api.youtube.YoutubeCacheManager
import org.zalrivan.morningdew.api.youtube.YoutubeClient
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.formatArticleViews
import org.zalrivan.morningdew.ext.getFirstArticle
import org.zalrivan.morningdew.ext.showToast
import org.zalrivan.morningdew.find.YoutubeActivity
import ui.util.isNetworkConnected

/**
 * Plays a plan video with recommendations hidden.
 */
class YoutubePlayerNoRecActivity : YoutubeActivity() {

    private lateinit var playerHelper: PlanFinisher

    override fun updateLayout() {
        // DO NOTHING
    }

    override fun initViews() {
        super.initViews()
        // Marks the plan as completed as soon as the views are set up.
        playerHelper = PlanFinisher(this)
        playerHelper.completePlan()
        tv_title.maxLines = 4
        iv_collection.b()
    }

    override fun onCreate(savedInstance: Bundle?) {
        // Must come before super.onCreate so the base setup already sees recommendations turned
        // off.
        recommendVisible = false
        super.onCreate(savedInstance)
    }

    /**
     * Copies the fields into the article held by this screen, so the later cache save stores the
     * merged article.
     */
    private fun applyArticle(article: Article) {
        loading_layout.showContent()
        iv_collection.b()
        with(getArticle()) {
            content = article.content
            viewCount = article.viewCount
            date = article.date
            title = article.title
            thumbnail = article.thumbnail
            content = article.content
        }
        tv_title.text = getArticle().title
        tv_date.text =
            String.format("%s·%s", formatArticleViews(getArticle().viewCount), getArticle().date)
        tv_video_desc.text = getArticle().content
    }

    private fun loadArticle2() {
        loading_layout.showLoadingState()
        // Cache first, network only on a miss.
        val article = YoutubeCacheManager.getArticle(getArticle().videoId, true)
        subscribeChatMessages()
        if (article != null) {
            applyArticle(article)
        } else {
            YoutubeClient.getYoutubeService().getVideoDetails(getArticle().videoId)
                .autoDisposeWithDialog(this)
                .subscribe(
                    { model ->
                        applyArticle(model.getFirstArticle())
                        // Saved after applyArticle so the cached copy holds the fetched fields and
                        // the original videoId.
                        YoutubeCacheManager.saveArticle(getArticle(), true)
                    },
                    { throwable ->
                        if (isNetworkConnected(this)) {
                            loading_layout.showErrorState()
                        } else {
                            loading_layout.showNoWifiState()
                        }
                    }
                )
        }
    }

    override fun setupViews() {
        loadArticle2()
    }

    companion object {
        fun launch(
            fragment: Fragment,
            requestCode: Int,
            currentPlan: Plan,
            planContents: MutableList<PlanContent>,
            currentPlanContent: PlanContent,
            nextDayNum: Int
        ) {
            // When offline, only a toast is shown and no activity is started.
            if (!isNetworkConnected(fragment.context!!)) {
                fragment.context!!.showToast(R.string.common_network_error)
                return
            }
            val article = Article()
            // Throws NumberFormatException if the content id is not numeric.
            article.id = Integer.parseInt(currentPlanContent.id)
            article.videoId = currentPlanContent.videoId

            // The receiving screen reads the extras under these key names.
            val args = arrayOf(
                "article" to article,
                "currentPlan" to currentPlan,
                "planContents" to planContents,
                "currentPlanContent" to currentPlanContent,
                "nextDayNum" to nextDayNum
            )
            if (fragment.context != null) {
                fragment.startActivityForResult(
                    IntentHelper.createIntent(fragment.context!!, YoutubePlayerNoRecActivity::class.java, args),
                    requestCode
                )
            }
            // Slides the new screen in from the bottom. Throws if the fragment has no activity.
            fragment.activity!!.overridePendingTransition(R.anim.push_bottom_in_anim, 0)
        }
    }
}
