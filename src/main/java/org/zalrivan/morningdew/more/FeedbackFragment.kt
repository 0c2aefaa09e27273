/*
 * Collects a feedback message, a type choice and an optional picked image, and sends them to the
 * server as one AES-encrypted form field. A submit click checks the network and a rate limit kept
 * in preference-backed fields, then sendMessage builds the payload on a coroutine, shrinking large
 * images first, and posts the request on the main thread. The progress dialog's dismiss listener
 * disposes the request and cancels the compression job, so setSubmitting(true) also ends any
 * pending work. Draft text and type live in feedbackDraft, which is saved when the fragment is
 * hidden or its view is destroyed, and restored in initView.
 */
package org.zalrivan.morningdew.more

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.picturecropper.PictureCropper
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import com.blankj.utilcode.util.DeviceIdManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jakewharton.rxbinding2.widget.RxTextView
import com.blankj.utilcode.util.FileUtils
import org.zalrivan.morningdew.ext.runOnMainThreadDelayed
import io.reactivex.disposables.Disposable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.android.synthetic.main.fragment_feedback.*
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.zalrivan.morningdew.BuildConfig
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.FeedbackResultModel
import org.zalrivan.morningdew.api.model.FeedbackSyncData
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.GlideApp as AppSessionHelper
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.delegate.create as preferenceDelegate
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.autoDisposeUntilDefault
import org.zalrivan.morningdew.ext.autoDisposeWithDialogDefault
import org.zalrivan.morningdew.ext.encryptAes
import org.zalrivan.morningdew.ext.getActivityScreenHeightOrZero
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.ext.hideKeyboardFromView
import org.zalrivan.morningdew.ext.isNotNullOrEmpty
import org.zalrivan.morningdew.ext.runOnMainThread
import org.zalrivan.morningdew.ext.setEnabledAlpha
import org.zalrivan.morningdew.ext.showFragmentToast
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.GsonHolder
import org.zalrivan.morningdew.util.KeyboardUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.PolicyLinkUtil
import ui.util.dpToPx
import ui.util.isNetworkConnected
import ui.util.setOnClick
import ui.util.setOnFocusChange

class FeedbackFragment : BaseFragment(), PictureCropper.CropCallback {

    /**
     * Release builds wait 3 hours (10,800,000 ms) and other builds 10 minutes (600,000 ms); within
     * one window checkSubmitAllowance allows up to 5 counted submissions.
     */
    private val submitIntervalMillis = if (BuildConfig.BUILD_TYPE == "release") 3 * 60 * 60 * 1000L else 10 * 60 * 1000L

    private lateinit var progressDialog: MaterialDialog

    //在Pad上输入时隐藏的视图
    private var anchorView: View? = null

    //压缩图片的job (拿来取消job用)
    private var sendJob: Deferred<String?>? = null

    //发送反馈的请求
    private var sendDisposable: Disposable? = null

    // 压缩后的文件，如果提交成功就删掉
    private val compressedImageFile =
        File(App.getInstance().cacheDir.absolutePath + File.separator + "compressedFeedbackImage.jpg")

    // 反馈草稿
    private var feedbackDraft: FeedbackPreferences = FeedbackPreferences()

    /**
     * Stored under "feedbackLST". 0 means no submission is recorded, and checkSubmitAllowance also
     * sets it back to 0 when the clock reads earlier than this value.
     */
    private var lastFeedbackTime by preferenceDelegate("feedbackLST", 0L)

    /**
     * Successful submissions in the current window; it is reset to 0 once a full interval has
     * passed since lastFeedbackTime.
     */
    private var feedbackCount by preferenceDelegate("feedbackCount", 0)

    /**
     * Lazy, so it is first built either on the first image pick or in saveDraft, which calls
     * cleanTempFiles.
     */
    private val pictureCropper: PictureCropper by lazy {
        PictureCropper(this, null).apply {
            setCropEnabled(false)
        }
    }

    /**
     * Empty means no image is attached; updateSubmitState counts a non-empty path as enough to
     * enable submit.
     */
    private var imagePath: String = ""

    override fun onDestroyView() {
        //离开时保存草稿
        saveDraft()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // saveDraft and initView both touch views, so they run only once the view exists.
        if (isViewCreated) {
            if (hidden) {
                saveDraft()
                et_feedback?.clearFocus()
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            } else {
                // The old focus listener is removed first; initView then registers it again.
                et_feedback?.onFocusChangeListener = null
                initView()
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }

    override val layoutId get() = R.layout.fragment_feedback

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        et_feedback?.apply {
            layoutParams = layoutParams.apply {
                // 22% of the activity's screen height, e.g. 2000 px gives 440 px, the same value
                // initView uses for minHeight.
                height = (this@FeedbackFragment.context.getActivityScreenHeightOrZero() * .22).toInt()
            }
        }
    }

    override fun initView() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (isPad) {
            ll_submit?.layoutParams = ll_submit?.layoutParams?.apply {
                // The submit area is the screen's shorter side minus 319 dp, e.g. 1200 px minus
                // the pixel value of 319 dp.
                width = context!!.getScreenMinSize() - dpToPx(319)
            }
            // On a pad the draft is replaced with a new FeedbackPreferences here, and the restore
            // calls below read that new object.
            feedbackDraft = FeedbackPreferences()
        }
        et_feedback?.apply {
            minHeight = (this@FeedbackFragment.context.getActivityScreenHeightOrZero() * .22).toInt()
        }
        toolbar?.title = getString(R.string.feedback)
        tv_agree_privacy?.text = PolicyLinkUtil.getTermsLinkText(context)
        tv_agree_privacy?.movementMethod = LinkMovementMethod.getInstance()
        activity?.apply {
            hideKeyboardFromView(ll_root)
        }
        context?.apply {
            // The user cannot cancel the dialog. Its dismiss listener runs on every dismissal,
            // including after success or error, and always ends with updateSubmitState.
            progressDialog = ThemeAlertDialogBuild(this)
                .setCustomWidth(96)
                .setCustomHeight(96)
                .progress(true, 0)
                .dismissListener { _ ->
                    sendDisposable?.apply {
                        if (!isDisposed) dispose()
                    }
                    sendJob?.cancel()
                    updateSubmitState()
                }
                .cancelable(false)
                .build()
        }

        //建立监视器
        bindInputWatcher()
        restoreTypeSelection()
        restoreInputText()

        tv_submit?.setOnClick {
            activity?.hideKeyboard()
            if (context?.isNetworkConnected() == true) {
                // Shows the progress dialog and dims the button before the check; each branch
                // other than a real send calls setSubmitting(true) to undo this.
                setSubmitting(false)
                // Return codes: 0 when the limit is reached, 1 when allowed, -1 when the time read
                // fails.
                when (checkSubmitAllowance()) {
                    0 -> {
                        //超出了限制
                        showFragmentToast(R.string.feedback_too_many)
                        setSubmitting(true)
                    }
                    1 -> {
                        //允许提交
                        if (UserContext.getInstance().isDisabled) {
                            runOnMainThreadDelayed(2000L, {
                                onSubmitSuccess()
                            })
                        } else {
                            sendMessage()
                        }
                    }
                    else -> {
                        //获取时间失败
                        showFragmentToast(2131886117)
                        setSubmitting(true)
                    }
                }
            } else {
                showFragmentToast(R.string.not_support_network)
            }
            // Logged on every click, whatever the outcome, and this also writes the type into the
            // draft.
            GAEventSendUtil.logFeedback(updateFeedbackType())
        }
        tv_add_image?.setOnClick {
            pictureCropper.pickImage()
        }
        iv_delete_picture?.setOnClick {
            imagePath = ""
            fl_picture?.hide(true)
            updateSubmitState()
        }
        anchorView = activity?.findViewById(R.id.abl)
        // On a pad the app bar found as R.id.abl is hidden while the field has focus and shown
        // again when focus leaves.
        et_feedback?.setOnFocusChange { v, hasFocus ->
            if (hasFocus) {
                KeyboardUtil.showKeyboard(v)
                if (isPad) anchorView?.hide()
            } else {
                KeyboardUtil.hideKeyboard(activity)
                if (isPad) anchorView?.visible()
            }
        }
        //消除焦点
        v_focus?.requestFocus()
    }

    /**
     * A null or empty uri is ignored. The preview is loaded with both memory and disk cache
     * skipped.
     */
    override fun onImageCropped(uri: String?) {
        if (!uri.isNullOrEmpty()) {
            imagePath = uri
            updateSubmitState()
            fl_picture?.visible()
            context?.let {
                AppSessionHelper.with(it)
                    .load(imagePath)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv_add_picture)
            }
        }
    }

    override val isBackNavEnabled: Boolean get() {
        return !isPad
    }

    override fun initData() {
    }

    //保证发送的间隔以及发送的总次数
    private fun checkSubmitAllowance(): Int {
        // The -1 path is taken only if the time read equals -1.
        val currentTime = System.currentTimeMillis().takeIf { it != -1L } ?: return -1
        if (currentTime < lastFeedbackTime) lastFeedbackTime = 0L
        // Example in a release build: with the last success at 10:00 and a count of 5, a click at
        // 12:00 (2 h gap) returns 0. At 13:00 (3 h gap) the count is reset and 1 is returned.
        // Because every success restamps lastFeedbackTime, the gap is measured from the latest
        // submission.
        return when {
            lastFeedbackTime == 0L -> 1
            (currentTime - lastFeedbackTime) >= submitIntervalMillis -> {
                feedbackCount = 0
                1
            }
            else -> if (feedbackCount >= 5) 0 else 1
        }
    }

    private fun updateFeedbackType(): Int {
        // The search button maps to 1. Any other checked button, or none, maps to 2.
        val feedbackType =
            rg_feedback?.checkedRadioButtonId.takeIf { it == R.id.rb_feedback_search }?.let { 1 }
                ?: 2
        feedbackDraft.type = feedbackType
        return feedbackDraft.type
    }

    //恢复输入的文字
    private fun restoreInputText() {
        et_feedback?.setText(feedbackDraft.content)
        // The cursor goes to the trimmed length, e.g. saved content "abc  " places it at 3.
        et_feedback?.setSelection(feedbackDraft.content.trim().length)
    }

    //恢复用户之前设置Type选项
    private fun restoreTypeSelection() {
        if (feedbackDraft.type == 1) {
            rg_feedback?.check(R.id.rb_feedback_search)
        } else {
            rg_feedback?.check(R.id.rb_feedback_f2p)
        }
    }

    private fun saveDraft() {
        feedbackDraft.type = updateFeedbackType()
        // Blank text is saved as an empty string; other text is kept untrimmed.
        val feedbackText = et_feedback?.text?.takeIf { !it.isBlank() }?.toString() ?: ""
        feedbackDraft.content = feedbackText
        pictureCropper.cleanTempFiles()
    }

    private fun sendMessage() = GlobalScope.launch {
        // A logged-in user with a non-empty id is identified by that id, anyone else by the device
        // id.
        val userId = if (UserContext.getInstance().userId?.isNotNullOrEmpty() == true && UserContext.getInstance().isLoggedIn) {
            UserContext.getInstance().userId!!
        } else {
            DeviceIdManager.get().deviceId
        }

        //构造对象
        val feedbackData = FeedbackSyncData().apply {
            this.userId = userId
            message = et_feedback?.text.toString()
            type = updateFeedbackType().toString()
            lang = LocaleUtil.getSavedLocaleCode()
        }
        //创建上传的body
        val builder = FormBody.Builder()

        //创建上传文件
        if (imagePath.isNotNullOrEmpty()) {

            // Files up to 2,048,000 bytes are sent as they are. Larger ones are recompressed, and
            // the job is kept in sendJob so the dialog's dismiss listener can cancel it.
            val fileForUpload = if (File(imagePath).length() <= (2048 * 1000).toLong()) {
                imagePath
            } else {
                sendJob = async {
                    compressImage(imagePath)
                }
                sendJob!!.await()
            }


            val compressFile = File(fileForUpload!!)

            // The whole file's bytes go base64-encoded into the image field of the payload.
            val compressFileBase64 = compressFile.readBytes().run {
                EncodeUtils.base64Encode2String(this)
            }
            feedbackData.image = compressFileBase64
        }
        // The entire JSON payload is encrypted and sent as the single form field "feedbackData".
        val encryptBase64 = GsonHolder.gson.toJson(feedbackData).encryptAes()
        builder.add("feedbackData", encryptBase64)
        val requestBody = builder.build()
        runOnMainThread {
            sendDisposable = AppClient.apiService.sendFeedBack(requestBody).autoDisposeWithDialogDefault(this@FeedbackFragment)

                .subscribe({
                    try {
                        // If the cast fails, the catch below shows the same server error as a
                        // non-200 status.
                        val data = it.result as FeedbackResultModel
                        if (data.status == 200) {
                            onSubmitSuccess()
                        } else {
                            setSubmitting(true)
                            showFragmentToast(R.string.server_error_message)
                        }
                    } catch (e: Exception) {
                        setSubmitting(true)
                        showFragmentToast(R.string.server_error_message)
                    }
                }, {
                    setSubmitting(true)
                    showFragmentToast(R.string.server_error_message)
                }, {
                    // On completion the compression job is cancelled.
                    sendJob?.cancel()
                })
        }
    }

    private suspend fun compressImage(imagePath: String) = withContext(Dispatchers.IO) {
        val bitmap = BitmapFactory.decodeFile(imagePath)
        val baos = ByteArrayOutputStream()
        // JPEG quality starts at 90 and drops by 10 while size/1000 is above 2048, i.e. more than
        // 2,048,999 bytes. Example: 90, 80, … 0 gives at most 9 retries, and at 0 the loop stops
        // even if the result is still larger.
        var options = 90
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
        var optionsFileSize = baos.toByteArray().size
        println("option 90 , size : $optionsFileSize")
        while (optionsFileSize / 1000 > 2048) {
            baos.reset()
            options -= 10
            options = max(0, options)
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
            optionsFileSize = baos.toByteArray().size
            if (options == 0) break
        }
        // Any earlier output is deleted and the file is rewritten. Any exception here makes the
        // result null.
        try {
            if (compressedImageFile.exists()) {
                compressedImageFile.delete()
            }
            if (!compressedImageFile.parentFile.exists()) {
                FileUtils.createOrExistsDir(compressedImageFile.parentFile)
            }
            FileOutputStream(compressedImageFile).use { baos.writeTo(it) }
            return@withContext compressedImageFile.absolutePath
        } catch (e: Exception) {
        }
        return@withContext null
    }

    //提交成功
    private fun onSubmitSuccess() {
        showFragmentToast(R.string.feedback_success)
        setSubmitting(true)
        // Count and timestamp are updated only here, so every successful send, real or delayed,
        // counts toward the limit.
        feedbackCount++
        lastFeedbackTime = System.currentTimeMillis()
        //清空内容
        et_feedback?.text?.apply {
            clear()
        }
        imagePath = ""
        fl_picture.hide(true)
        updateSubmitState()
        // Type 0 is not 1, so a later restoreTypeSelection checks rb_feedback_f2p.
        feedbackDraft.type = 0
        feedbackDraft.content = ""
        if (compressedImageFile.exists()) {
            compressedImageFile.delete()
        }
    }

    /**
     * true means submitting has finished: the button is enabled and the dialog dismissed. The
     * dismiss listener then calls updateSubmitState, which dims the button again if there is no
     * text or image, e.g. right after a success clears the form. false dims the button and shows
     * the dialog.
     */
    private fun setSubmitting(submitting: Boolean) {
        tv_submit.setEnabledAlpha(submitting)
        if (submitting) {
            progressDialog.dismiss()
        } else {
            progressDialog.show()
        }
    }

    private fun bindInputWatcher() {
        val editTextObservable = et_feedback?.let { RxTextView.afterTextChangeEvents(it) }
        // Every text change re-evaluates the submit button; the subscription is tied to this
        // fragment through autoDisposeUntilDefault.
        editTextObservable?.autoDisposeUntilDefault(this)?.subscribe {
            updateSubmitState()
        }
    }

    private fun updateSubmitState() {
        val isTextValid = et_feedback?.text != null && et_feedback?.text!!.trim().isNotEmpty()
        // Submit is enabled when the trimmed text is non-empty or an image is attached; whitespace
        // alone with no image keeps it dimmed.
        if (!isTextValid && !imagePath.isNotNullOrEmpty()) {
            tv_submit?.setEnabledAlpha(false)
        } else {
            tv_submit?.setEnabledAlpha(true)
        }
    }

}
