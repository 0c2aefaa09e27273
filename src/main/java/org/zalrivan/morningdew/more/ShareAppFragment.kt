/*
 * Shows the share-app screen, where a guarded tap opens a share dialog with a fixed link and logs
 * an analytics event. On pad, the content container's width is set from the screen's smaller side,
 * and the share button is placed through a ConstraintSet cloned from the layout. Orientation
 * changes re-apply that placement. On phone, the thumbnail's rounding is turned off. Views come
 * from a cache that is emptied in onDestroyView.
 */
package org.zalrivan.morningdew.more

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.ext.createShareDialog
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.view.ThumbnailImageView
import ui.util.dpToPx
import ui.util.setOnClick

/**
 * 分享APP界面
 */
class ShareAppFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_share_app
    override val isBackNavEnabled: Boolean
        get() = !isPad

    /**
     * Cloned from cl_content in initView on pad before updateContentLayout first uses it.
     * updateContentLayout touches it only when isPad is true.
     */
    private val constraintSet by lazy {
        ConstraintSet()
    }
    /**
     * Margins in pixels, converted once on first use.
     */
    private val px80dp by lazy { dpToPx(80) }
    private val px24dp by lazy { dpToPx(24) }

    override fun initData() {
    }

    override fun initView() {
        (findCachedView(R.id.tv_share) as TextView).setOnClick {
            // isClickAllowed gates both the dialog and the analytics event, so rapid repeat taps
            // do neither.
            if (isClickAllowed()) {
                context?.let { createShareDialog(it, "https://www.app.example/share.php") }
                GAEventSendUtil.logShareApp()
            }
        }
        onFragmentReady()
        if (isPad) {
            constraintSet.clone(findCachedView(R.id.cl_content) as ConstraintLayout)
            updateContentLayout()
            val clContent = findCachedView(R.id.cl_content) as ConstraintLayout
            // Width is the smaller screen side minus 319dp. For example, a 1600 px side at density
            // 2 gives 1600 − 638 = 962 px. context!! throws if the fragment is detached.
            val w2 = context!!.getScreenMinSize() - dpToPx(319)
            val lp = clContent.layoutParams
            lp.width = w2
            clContent.layoutParams = lp
        } else {
            (findCachedView(R.id.iv_share) as ThumbnailImageView).needRound = false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateContentLayout()
    }

    /**
     * In portrait, the button sits between the text's bottom plus 104dp (24 + 80) and the
     * container bottom minus 24dp, with bias 0, so it rests 104dp below the text. In landscape, it
     * spans the container with 24dp margins and bias 0.9, placing it near the bottom.
     */
    fun updateContentLayout() {
        if (isPad) {
            if (App.getInstance().isPortrait) {
                // The old TOP constraint is cleared before re-centering so none is left from the
                // previous orientation.
                constraintSet.clear((findCachedView(R.id.tv_share) as TextView).id, ConstraintSet.TOP)
                constraintSet.centerVertically(
                    (findCachedView(R.id.tv_share) as TextView).id,
                    (findCachedView(R.id.tv_share_content) as TextView).id,
                    ConstraintSet.BOTTOM,
                    px24dp + px80dp,
                    (findCachedView(R.id.cl_content) as ConstraintLayout).id,
                    ConstraintSet.BOTTOM,
                    px24dp,
                    0F
                )
                constraintSet.applyTo(findCachedView(R.id.cl_content) as ConstraintLayout)
            } else {
                constraintSet.clear((findCachedView(R.id.tv_share) as TextView).id, ConstraintSet.TOP)
                constraintSet.centerVertically(
                    (findCachedView(R.id.tv_share) as TextView).id,
                    (findCachedView(R.id.cl_content) as ConstraintLayout).id,
                    ConstraintSet.TOP,
                    px24dp,
                    (findCachedView(R.id.cl_content) as ConstraintLayout).id,
                    ConstraintSet.BOTTOM,
                    px24dp,
                    0.9f
                )
                constraintSet.applyTo(findCachedView(R.id.cl_content) as ConstraintLayout)
            }
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Cached lookup; a miss while view is null is not stored, and the cache is emptied when the
     * view is destroyed.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
        }
        return cachedView
    }
}
