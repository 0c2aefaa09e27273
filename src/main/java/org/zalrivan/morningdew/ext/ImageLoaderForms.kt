/*
 * Forwarding functions that give the image loaders of this package other names and call forms: a
 * Context extension, a top-level function taking the context, or a member of the GlideImageLoader
 * object. Each one passes its arguments straight to an existing loader and adds no logic.
 */
package org.zalrivan.morningdew.ext

import android.content.Context
import android.widget.ImageView

/*
 * The image loaders of GlideImageLoader.kt under the names and forms callers use.
 */

fun Context.loadImageWithDefaultPlaceholder(url: String?, imageView: ImageView) = loadImageWithPlaceholder(url, imageView)

fun loadImage(context: Context, url: String?, imageView: ImageView) = context.loadImageWithPlaceholder(url, imageView)

fun loadImageFromAppWithDefault(url: String, imageView: ImageView) = loadImageFromApp(url, imageView)

/**
 * Forwards to youtubeThumbnailLoaderHd, so this name loads whatever that loader loads.
 */
fun Context.loadYoutubeThumbnailSd(youtubeId: String?, imageView: ImageView) = youtubeThumbnailLoaderHd(youtubeId, imageView)

fun Context.loadYoutubeThumbnailHqDefault(youtubeId: String?, imageView: ImageView) = loadYoutubeThumbnailHq(youtubeId, imageView)

object GlideImageLoader {
    // loadImage and loadImageWithViewContext both route to the same ImageView extension, so they
    // behave the same.
    fun loadImage(imageView: ImageView, url: String) = imageView.loadImageWithViewContext(url)

    fun loadImageWithViewContext(imageView: ImageView, url: String) = imageView.loadImageWithViewContext(url)

    fun loadImageFromAppWithDefault(url: String, imageView: ImageView) = loadImageFromApp(url, imageView)
}
