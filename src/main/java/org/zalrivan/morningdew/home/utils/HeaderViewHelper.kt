/*
 * Builds the home screen header and keeps it current: a life tree image, the continuous-day count
 * and an encouraging phrase chosen from the total days. getHeaderView inflates the layout, stores
 * the image and text views, then calls updateViews. After that, each non-null model from
 * LifeTree's live model replaces lifeTreeModel and refreshes the views. Images load through Glide
 * into HeaderImageTarget, and the image view's tag holds the last requested URL so that repeat
 * requests are skipped. The companion flags are shared by every instance and decide whether the
 * image is loaded again.
 */
package org.zalrivan.morningdew.home.utils

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget

import com.bumptech.glide.request.transition.Transition

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.LifeTreeModel
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.buildUrl
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.ext.isNotNullOrEmpty
import org.zalrivan.morningdew.more.LifeTreeDetailActivity
import org.zalrivan.morningdew.more.LifeTreeDetailFragment
import org.zalrivan.morningdew.user.lifeTree.LifeTree
import org.zalrivan.morningdew.user.lifeTree.LifeTreeDataSource
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.print
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.KeyboardUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.view.LifeTreeImageView
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.lorsavan.screenadapt.adapt.ViewWidthAdapt

import org.lorsavan.screenadapt.adapt.ViewMarginAdapt

import ui.util.dpToPx
import ui.util.inflateInto
import ui.util.pxToDp
import ui.util.setOnClick
import ui.util.setOnLongClick

class HeaderViewHelper(private val activity: FragmentActivity, private val isPad: Boolean, private val showDialog: (Int) -> Unit) {

    /**
     * Starts from the current LifeTree model and is replaced by each non-null value the observer
     * in init receives.
     */
    private var lifeTreeModel: LifeTreeModel = LifeTree.getInstance().model
    private var continuousDaysView: TextView? = null
    private var totalDaysView: TextView? = null
    private var lifeTreeImage: LifeTreeImageView? = null
    /**
     * Set only on tablets by getHeaderView; it stays null until getHeaderView has run, and on
     * phones.
     */
    var screenAdapt: ScreenAdapt? = null
        private set

    init {

        // The activity is the lifecycle owner, so updates stop with it. Passing false means the
        // image is reloaded only while isImageLoaded is false.
        LifeTree.getInstance().liveModel.observe(activity, {
            if(it != null) {
                lifeTreeModel = it
                updateViews(false)
            }
        })

    }

    private fun getEncourageWord(totalDays: Int): String {
        val words = activity.resources.getStringArray(R.array.home_encourage_words)
        // Below 2 days the first phrase is used. From then on, for example, 2 days gives index 1,
        // 9 days gives index 2, and 93 days gives (91 / 7) % 13 + 1 = 1 again.
        val desc = when {
            totalDays < 2 -> {
                words[0]
            }
            else -> {
                // 之后每7天换一句，13句循环
                words[(totalDays - 2) / 7 % 13 + 1]

            }
        }
        return desc
    }

    private fun loadLifeTreeImage(image: String?, showErrorImage: Boolean) {
        // A null or empty image name leaves the current image as it is.
        if(image == null || image.isEmpty()) {
            return
        }
        val imageUrl = image.buildUrl("${lifeTreeModel.imageUrl}/home/")
        lifeTreeImage?.let {
            // A matching tag means this URL was already requested, so no new load starts.
            // HeaderImageTarget resets the tag to "" on failure so that the same URL can be tried
            // again.
            if (it.tag != null && TextUtils.equals(imageUrl, it.tag as String)) {
                return
            }
            lifeTreeImage?.tag = imageUrl
            val placeholderSize = pxToDp(if (isPad) getScreenMaxSize(activity) else getScreenMinSize(activity))
            // The second override value is derived from the screen. For a 360 dp short side on a
            // phone it is 360 / 3 + 5 = 125 dp, so Glide sizes the image at 360 by 125 dp
            // converted to px.
            val radius = placeholderSize / (if (isPad) 6 else 3) + 5
            val placeholderId = R.drawable.life_tree_default
            Glide.with(activity).asDrawable().load(imageUrl).placeholder(placeholderId).error(placeholderId).override(dpToPx(placeholderSize), dpToPx(radius)).into(HeaderImageTarget(showErrorImage, this))
        }

    }

    private fun showEditDialog() {
        val editView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_edit_spiritual_growth, null, false)
        val etContinuousDays = editView.findViewById<EditText>(R.id.et_continuous_days)
        val etTotalDays = editView.findViewById<EditText>(R.id.et_total_days)
        val tvEncourage = editView.findViewById<TextView>(R.id.tv_continuous_days)
        val checkResetLastLoginDate = editView.findViewById<CheckBox>(R.id.checkbox_reset_last_login_date)
        tvEncourage.text = String.format("当前连续天数：%d，总天数：%d", lifeTreeModel.lifeTree.continuousDays, lifeTreeModel.lifeTree.totalDays)
        ThemeAlertDialogBuild(activity)
                .setCustomWidth(280)
                .customView(editView, false)
                .positiveText(R.string.btn_ok)
                .onPositive { d, _ -> onEditConfirm(editView, etContinuousDays, etTotalDays, checkResetLastLoginDate, d) }
                .negativeText(R.string.btn_cancel)
                .onNegative{ d, _ -> dismissDialog(d)}
                .dismissListener { onDialogDismissed(it) }
                .cancelable(false)
                .show()
    }

    private fun onEditConfirm(editView: View, etContinuousDays: EditText, etTotalDays: EditText, checkResetLastLoginDate: CheckBox, d: MaterialDialog) {
        // Runs after a delay so that the keyboard is hidden once the dialog's own click handling
        // has finished.
        editView.postDelayed({ hideKeyboard() }, 300)
        var continuousDays = 0
        var totalDays = 0
        var resetLastLoginDate = false
        // If text fails to parse, the fields already read keep their values and the rest stay at
        // their defaults. For example, "abc" in the total field leaves totalDays at 0.
        try {
            if (etContinuousDays.text.toString().isNotNullOrEmpty()) {
                continuousDays = etContinuousDays.text.toString().toInt()
            }
            if (etTotalDays.text.toString().isNotNullOrEmpty()) {
                totalDays = etTotalDays.text.toString().toInt()
            }
            resetLastLoginDate = checkResetLastLoginDate.isChecked
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any count below 1 returns before d.dismiss(), so nothing is saved.
        if(continuousDays < 1 || totalDays < 1) {
            return
        }
        LifeTree.getInstance().updateDays(continuousDays, totalDays, resetLastLoginDate)
        // The data source reports its changes through the showDialog callback given to this
        // helper.
        LifeTreeDataSource().apply {
            changeListener = showDialog
            updateSpiritualGrowth(activity, null, true, isInputByTester = true)
        }
        d.dismiss()
    }

    private fun hideKeyboard() {
        KeyboardUtil.hideKeyboard(activity)
    }

    private fun dismissDialog(d: MaterialDialog) {
        d.dismiss()
    }

    private fun onDialogDismissed(it: DialogInterface) {
        KeyboardUtil.hideKeyboard(activity)
    }

    private fun updateViews(imageError: Boolean) {
        // An image is requested when the caller flags an error state or the shared flag says no
        // image is loaded yet. The day texts are refreshed on every call.
        if (imageError || !isImageLoaded) {
            loadLifeTreeImage(lifeTreeModel.lifeTree.image, imageError)
        }

        val continuousDays = lifeTreeModel.lifeTree.continuousDays
        LanguageUtil.isEnglish(activity)
        continuousDaysView?.apply {
            // The singular string is used for 0 and 1 days, and the plural one above that.
            text = activity.getString(if (continuousDays > 1) R.string.magi_days else R.string.magi_day, continuousDays.toString())
        }
        totalDaysView?.text = getEncourageWord(lifeTreeModel.lifeTree.totalDays)
    }

    fun getHeaderView(parentView: ViewGroup): View {
        val headerView = activity.inflateInto(R.layout.header_home, parentView, false)
        if (isPad) {
            // With a 2560 px long side at density 2, this is (2560 - 96) / 6 = 410 px.
            val space = (getScreenMaxSize(activity) - dpToPx(48)) / 6
            // Only the tablet header gets this spacer height.
            headerView.findViewById<View>(R.id.space_header).layoutParams.height = space
            val screenMaxSize = getScreenMaxSize(activity)
            val screenMinSize = getScreenMinSize(activity)
            screenAdapt = ScreenAdapt().apply {
                // Both adapters target tv_continuous_days with one value for each screen side. For
                // example, a 1600 px short side gives a width of 1600 × 0.8 × 0.57 ≈ 729 px before
                // it is converted to dp.
                addAdapter(ViewMarginAdapt(headerView.findViewById(R.id.tv_continuous_days), pxToDp((screenMinSize * 0.1).toInt()), pxToDp((screenMaxSize * 0.195).toInt())))
                addAdapter(ViewWidthAdapt(headerView.findViewById(R.id.tv_continuous_days), pxToDp((screenMinSize * 0.8 * 0.57).toInt()), pxToDp((screenMaxSize * 0.61 * 0.57).toInt())))
            }

        }
        // The views must be assigned before updateViews, or the ?. calls there would skip them.
        lifeTreeImage = headerView.findViewById(R.id.iv_grown_tree)
        totalDaysView = headerView.findViewById(R.id.tv_total_days)
        continuousDaysView = headerView.findViewById(R.id.tv_continuous_days)
        // Passing true forces an image request whatever isImageLoaded says, and makes the target
        // show the placeholder through setErrorImage.
        updateViews(true)
        headerView.setOnClick {
            if (App.instance.isTablet()) {
                LifeTreeDetailFragment().showDialog(activity.supportFragmentManager)
            } else {
                activity.startActivity(Intent(activity, LifeTreeDetailActivity::class.java))
            }
            GAEventSendUtil.logLifeTreeClick(0)
        }
        // 长按弹出修改天数的对话框
        if (!AppSettings.isEnabled()) {
            // Returning true consumes the long press, so it does not also fire the click.
            headerView.setOnLongClick {
                showEditDialog()
                true
            }

        }
        return headerView
    }

    /**
     * Does nothing while the shared flag marks the image as loaded.
     */
    fun refreshImage() {
        if (isImageLoaded) {
            return
        }
        loadLifeTreeImage(lifeTreeModel.lifeTree.image, showErrorImage = false)
    }

    companion object {

        /**
         * Shared by all helpers. refreshHeader resets it to false, which lets updateViews and
         * refreshImage request the image again.
         */
        var isImageLoaded = false

        /**
         * Set when the life tree reaches a new stage; the "tree grew" dialog shows only while it is
         * set, and each way of closing the dialog clears it.
         */
        var lifeTreePosFlag = false

        /**
         * Called when the growth stage changed: the dialog may show and the header image of the
         * new stage is loaded again.
         */
        fun refreshHeader(stageChanged: Boolean) {
            lifeTreePosFlag = stageChanged
            isImageLoaded = false
        }

    }

    /**
     * Holds the helper so that the Glide callbacks can reach its image view. The imageError flag
     * chooses whether the placeholder and error drawables are shown and how padding is applied.
     */
    class HeaderImageTarget(private val imageError: Boolean, private val helper: HeaderViewHelper) : SimpleTarget<Drawable>() {
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            if (imageError && errorDrawable != null) {
                helper.lifeTreeImage?.setErrorImage(errorDrawable)
            }
            helper.lifeTreeImage?.tag = ""
        }

        override fun onLoadStarted(placeholder: Drawable?) {
            // When imageError is set, the placeholder is shown while the load is in progress.
            if (imageError && placeholder != null) {
                helper.lifeTreeImage?.setErrorImage(placeholder)
            }
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // Padding is requested only for loads that did not start in the error mode.
            helper.lifeTreeImage?.setDrawableWithPadding(resource, !imageError)
            this.print("生命树图片加载：${resource.intrinsicWidth}  ${resource.intrinsicHeight}")
            this.print("生命树图片2：${helper.lifeTreeImage?.width}  ${helper.lifeTreeImage?.height}")
        }
    }

}
