/*
 * Glide app module that removes the EXIF header parser from the registry and sets the disk cache,
 * the memory cache and an error-only log level.
 */
package org.zalrivan.morningdew.app

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlildeModule : AppGlideModule() {
    @Suppress("RestrictedApi")
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        glide.registry.imageHeaderParsers
            .removeAll { parser -> parser is ExifInterfaceImageHeaderParser }
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, diskCacheSize.toLong()))
        builder.setMemoryCache(LruResourceCache(memoryCacheSize.toLong()))
        builder.setLogLevel(Log.ERROR)
    }

    companion object {
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes of internal-cache disk space; the memory cache
         * gets half of that, 52,428,800 bytes.
         */
        private const val diskCacheSize = 100 * 1024 * 1024
        private const val memoryCacheSize = diskCacheSize / 2
    }
}
