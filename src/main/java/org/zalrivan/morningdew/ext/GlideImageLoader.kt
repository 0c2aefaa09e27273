/*
 * Loads images into ImageViews through AppSessionHelper, the app's Glide entry point, most of them
 * with shape_default as the default placeholder. loadBlurredImage decodes a bitmap and blurs it
 * into the view with Blurry. The YouTube loaders build thumbnail URLs from a video id, and the
 * sddefault loader falls back to the hqdefault loader when its request fails.
 */
package org.zalrivan.morningdew.ext

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import jp.wasabeef.blurry.Blurry
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.GlideApp as AppSessionHelper

/**
 * 模糊化逻辑
 */
@SuppressLint("CheckResult")
fun ImageView.loadBlurredImage(url: String, fallbackView: ImageView?) {
    // The request starts from App.instance rather than from the view. It decodes as RGB_565, which
    // uses two bytes per pixel instead of four, before handing the bitmap to the custom target
    // below.
    AppSessionHelper.with(App.instance).asBitmap().load(url).format(DecodeFormat.PREFER_RGB_565).dontAnimate()
        .into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(drawable: Drawable?) {
                // Without a fallback view, a cleared load leaves the image unchanged; with one,
                // the view is reset to shape_default.
                if (fallbackView == null) return
                this@loadBlurredImage.setImageResource(R.drawable.shape_default)
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // fallbackView only picks the blur settings: null gives radius 25 with sampling 3,
                // and non-null gives radius 20 with sampling 4.
                val blurRadius = if (fallbackView == null) 25 else 20
                val blurSample = if (fallbackView == null) 3 else 4
                Blurry.with(this@loadBlurredImage.context).radius(blurRadius).sampling(blurSample) // down sampling factor
                    .from(resource).into(this@loadBlurredImage)
            }
        })
}

fun Context.loadImageWithPlaceholder(ur: String?, place: ImageView, placeholder: Int = R.drawable.shape_default) {
    AppSessionHelper.with(this).load(ur)
        .placeholder(placeholder)
        .into(place)
}

fun loadImageFromApp(url: String, place: ImageView, placeholder: Int = R.drawable.shape_default) {
    AppSessionHelper.with(App.instance).load(url)
        .placeholder(placeholder)
        .into(place)
}

fun ImageView.loadImageWithViewContext(url: String) {
    AppSessionHelper.with(this).load(url).into(this)
}

fun Context.loadYoutubeThumbnailHq(youtubeId: String?, place: ImageView, placeholder: Int = R.drawable.shape_default) {
    // The image is decoded at 480x270, a 16:9 size, whatever the source dimensions are.
    AppSessionHelper.with(this).load("https://img.youtube.com/vi/${youtubeId}/hqdefault.jpg")
        .placeholder(placeholder)
        .override(480, 270) // hqdefault是4:3 480*360
        .into(place)
}

fun Context.youtubeThumbnailLoaderHd(youtubeId: String?, place: ImageView, placeholder: Int = R.drawable.shape_default) {
    AppSessionHelper.with(this).load("https://img.youtube.com/vi/${youtubeId}/sddefault.jpg")
        .placeholder(placeholder)
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?,
                target: Target<Drawable>, isFirstResource: Boolean
            ): Boolean {
                // Retries with the hqdefault thumbnail into the same view on the UI thread, where
                // Glide expects into() to be called. The retry uses the default placeholder.
                ThreadUtils.runOnUiThread {
                    loadYoutubeThumbnailHq(youtubeId, place)
                }
                // Returning false lets Glide go on handling the failure on the target as usual.
                // The retry above is a separate request.
                return false
            }

            override fun onResourceReady(
                resource: Drawable, model: Any?, target: Target<Drawable>?,
                dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide set the drawable on the view as usual.
                return false
            }
        })
        .into(place)
}
