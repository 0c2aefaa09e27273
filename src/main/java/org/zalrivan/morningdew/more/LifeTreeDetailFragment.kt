/*
 * Shows the life tree detail screen: the tree image loaded with Glide, the growth progress, a
 * random growth word and a share button. Sharing draws the root layout into a bitmap, stamps a
 * watermark on it and writes it as a JPEG on an IO coroutine. It then opens a share sheet that
 * points at the file. The fields processingTask, shareFile, dialog and dialogShowing link the
 * click handler with the background save. releaseResources cancels the save and deletes the file.
 */
package org.zalrivan.morningdew.more

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.setTopMargin
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import com.blankj.utilcode.util.FileUtils

import java.io.File
import java.io.FileOutputStream

import kotlin.random.Random

import kotlinx.android.synthetic.main.fragment_life_tree_detail.*
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.GlideApp
import org.zalrivan.morningdew.base.FullScreenFragment
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.buildUrl
import org.zalrivan.morningdew.ext.getStatusBarHeightFromContext
import org.zalrivan.morningdew.ext.hasDisplayCutout
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.runOnMainThread
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.user.lifeTree.LifeTree
import org.zalrivan.morningdew.util.print
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog
import ui.util.dpToPx
import ui.util.setOnClick

class LifeTreeDetailFragment : FullScreenFragment() {

    /**
     * Set by saveBitmapToFile and read with !! by the share paths, so sharing is only valid after
     * a save has finished.
     */
    var shareFile: File? = null
    var dialog: MaterialDialog? = null
    /**
     * True while the progress dialog is meant to be visible. processImage opens the share sheet
     * only if this is still true, so a cancelled dialog lets the save finish without sharing.
     */
    var dialogShowing = false

    /**
     * Null until the first share click; once completed, later clicks share the saved file
     * directly.
     */
    var processingTask: Deferred<Any>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_life_tree_detail, container, false)
    }

    override fun onDestroy() {
        releaseResources()
        super.onDestroy()
    }

    override fun onDestroyView() {
        releaseResources()
        super.onDestroyView()
    }

    /**
     * Called from both onDestroyView and onDestroy. Clearing dialogShowing and cancelling the task
     * keep a pending save from opening the share sheet.
     */
    private fun releaseResources() {
        dialogShowing = false
        shareFile?.delete()
        dialog = null
        processingTask?.cancel()
    }

    /**
     * On a pad the More screen's selected status is refreshed and the dialog is dismissed;
     * otherwise closing goes through the activity's back handling.
     */
    override fun dismiss() {
        if (isPad) {
            notifyRefresh()
            super.dismiss()
            return
        }
        activity?.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Returns without drawing while the layout is missing or has not been measured.
     */
    private fun drawLayoutToBitmap(layout: ConstraintLayout?) {
        if (activity == null || layout == null || layout.height == 0 || layout.width == 0) {
            return
        }
        val w = if (layout.width > 0) layout.width else 1
        val h = if (layout.height > 0) layout.height else 1

        // RGB_565 uses two bytes per pixel and keeps no alpha channel.
        val bitmap = Bitmap.createBitmap(
            w,
            h, Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        layout.draw(canvas)

        activity?.let {
            val drawable = ContextCompat.getDrawable(it, if (LocaleUtil.isChinese()) R.drawable.watermark_zh else R.drawable.watermark_en)
            drawable?.apply {
                val l = dpToPx(24)
                val t = dpToPx(24)
                // The watermark starts 24dp from the top-left and is 25% of the layout width wide.
                // For a 1080px layout and a 400x100 drawable: right is 270px plus 24dp, bottom is
                // 100 × (270/400) = 67px plus 24dp, so the aspect ratio is kept.
                val r = (0.25.times(layout.width)).toInt() + dpToPx(24)
                val b = ((intrinsicHeight * (layout.width.toFloat() * 0.25 / intrinsicWidth))).toInt() + dpToPx(24)
                setBounds(l, t, r, b)
                canvas.also { drawable.draw(it) }
            }
            processImage(bitmap)
        }
    }

    private fun initView() {
        // Posted so the margins are set after the view is attached; they are pushed down by the
        // status bar height only on cutout displays.
        iv_back.post {
            if (activity!!.hasDisplayCutout()) {
                val statusBarHeight = activity!!.getStatusBarHeightFromContext()
                iv_back.setTopMargin(statusBarHeight)
                iv_share.setTopMargin(statusBarHeight)
            }
        }
        iv_back.setOnClickListener { dismiss() }
        val currentPoints = LifeTree.getInstance().model.lifeTree.subStageCount

        loadTreeImage()
        gp_progress.setProgress(currentPoints)

        tv_growth_words.movementMethod = ScrollingMovementMethod.getInstance()
        val ids = UserRepository.getInstance().getGrowthWordIds()
        if (ids.isNotEmpty()) {
            // The upper bound is exclusive, so the index stays inside the list; an empty list
            // leaves the text blank.
            val id = ids[Random.Default.nextInt(0, ids.size)]
            this.print("id: $id")
            tv_growth_words.text = UserRepository.getInstance().getGrowthWord(id)?.text

        } else {
            tv_growth_words.text = ""
        }

        iv_share.setOnClick {
            if (!isClickAllowed()) {
                return@setOnClick
            }
            // A finished save is reused: the existing file is shared with no dialog and no
            // re-render.
            processingTask?.let { if (it.isCompleted) {
                shareImage(shareFile!!)
                GAEventSendUtil.logLifeTreeShare()
                return@setOnClick
            } }
            // Rendering starts only once; while a save is running, a click just shows the dialog
            // again so the save's completion opens the share sheet.
            if (processingTask == null) {
                drawLayoutToBitmap(cl_root)
            }
            dialogShowing = true
            // The dialog is built once and reused; cancelling it clears dialogShowing.
            if (dialog == null) {
                dialog = ThemeAlertDialogBuild(activity!!).setCustomWidth(96).setCustomHeight(96).progress(true, 0)
                    .cancelListener { dialog -> dialogShowing = false }.build()
            }
            dialog?.show()

            GAEventSendUtil.logLifeTreeShare()
        }

        if (isPad) {
            iv_back.setImageResource(R.drawable.ic_close_dialog)
        }

    }

    /**
     * The URL is the image name built on baseUrl plus "/more/". The application context means the
     * request is not tied to this fragment, so every callback null-checks iv_tree.
     */
    private fun loadTreeImage() {
        val name = LifeTree.getInstance().model.lifeTree.image
        val baseUrl = LifeTree.getInstance().model.imageUrl
        if (iv_tree != null && activity != null) {
            iv_tree?.setImageDrawable(null)
            GlideApp.with(App.getInstance())
                .asBitmap()
                .load(name.buildUrl("${baseUrl}/more/"))
                .format(DecodeFormat.PREFER_RGB_565)
                .dontAnimate()
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        iv_tree?.setImageBitmap(resource)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // A fallback icon is shown when Glide clears the loaded bitmap.
                        iv_tree?.setImageResource(R.drawable.ic_close_dialog_play)
                    }
                })
        }
    }

    /**
     * Waits for the save in the background, then dismisses the dialog and shares on the main
     * thread only if the user is still waiting.
     */
    private fun processImage(bitmap: Bitmap) = GlobalScope.launch {
        processingTask = this.async {
            saveBitmapToFile(bitmap)
        }
        processingTask!!.await()

        if (dialogShowing) {
            runOnMainThread {
                dialog?.dismiss()
                shareImage(shareFile!!)
            }
        }
    }

    private fun notifyRefresh() {
        mainViewModel?.refreshMoreFragmentSelectedStatus?.value = true
    }

    /**
     * The file name is fixed, so each share overwrites the previous image in the cache's share
     * folder.
     */
    private suspend fun saveBitmapToFile(bitmap: Bitmap) = withContext(Dispatchers.IO) {
        val dirPath = activity!!.externalCacheDir!!.path + "/share"
        val dir = File(dirPath)
        if (!dir.exists()) {
            FileUtils.createOrExistsDir(dir)
        }
        val filePath = activity!!.externalCacheDir!!.path + "/share/devotional_growth" + ".jpg"
        shareFile = File(filePath)

        val fos = FileOutputStream(shareFile)
        // Quality 80 of 100. The bitmap is recycled right after, so it cannot be drawn again.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        fos.flush()
        fos.close()
        bitmap.recycle()
    }

    private fun shareImage(file: File) {
        val contentUri: Uri
        // From Android N a FileProvider content Uri is used; its authority string must match the
        // provider declared for the app. Older versions use a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(activity!!, "org.zalrivan.morningdew.fileprovider", file)
        } else {
            contentUri = Uri.fromFile(file)
        }

        val builder = ShareSheetDialog.ShareIntentBuilder(context!!)
                .setType("image/*")
                .putParcelableExtra("android.intent.extra.STREAM", contentUri)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the receiving app read the content Uri.
            builder.getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        builder.show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reloads the tree image after a configuration change.
        loadTreeImage()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Mirrors dismiss(): a pad dismissal also refreshes the More screen's selected status.
        if (isPad) {
            notifyRefresh()
        }
        super.onDismiss(dialog)
    }

    companion object

}
