/*
 * Clears cached and stored app data in two modes, each run through an AsyncTask. clearCache runs
 * clearCacheFiles in the background (Glide's disk cache plus the fixed retrofit and youtube
 * directories) and then the caller's callback on the main thread. clearAppData also deletes two
 * databases, three preference files and the Firebase instance id in the background, then on the
 * main thread deletes the whole internal and external cache directories, shows a toast and
 * relaunches the app. getCacheSize sums the same fixed directories plus Glide's disk cache
 * directory, which it finds through reflection.
 */
package org.zalrivan.morningdew.more.cleanAppData

import android.content.Context
import android.os.Environment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.google.firebase.iid.FirebaseInstanceId
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.youtube.YoutubeCacheManager
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.showToast
import org.zalrivan.morningdew.fcm.FcmUtil
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory

class CacheRemover {
    companion object {
        fun clearAppData() {
            // The first lambda runs in doInBackground; the second is returned from it and run in
            // onPostExecute, so clearCacheDirs, with its toast and relaunch, runs on the main
            // thread after all background clearing is done.
            ClearAppDataTask().execute({ clearAppData2() }, { clearCacheDirs() })
        }

        fun clearCache(function: (() -> Unit)?) {
            ClearCacheTask().execute({ clearCacheFiles() }, function)
        }

        private fun clearCacheDirs() {
            // FileUtils.deleteDirectory removes the directory itself as well as its contents.
            deleteFile(App.context.getCacheDir())
            // "mounted" is the value of Environment.MEDIA_MOUNTED, so the external cache is only
            // touched when external storage is available.
            if (Environment.getExternalStorageState() == "mounted") deleteFile(App.context.getExternalCacheDir())
            App.context.showToast(R.string.cache_cleared)
            // The toast is shown before the relaunch so that it is queued before the app is
            // restarted.
            AppUtils.relaunchApp(true)
        }



        /**
         * Runs on the background thread: cache files first, then databases, then preferences and
         * the Firebase instance id.
         */
        private fun clearAppData2() {
            clearCacheFiles()
            deleteDatabases()
            clearPreferences()
        }

        private fun deleteDatabases() {
            try {
                // A database that does not exist makes deleteDatabase return false rather than
                // throw; the return value is ignored.
                App.context.deleteDatabase("App.db")
                App.context.deleteDatabase("search_history.db")
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

        }

        /**
         * Returns false only when deleteDirectory throws IOException.
         */
        private fun deleteFile(dir: File?): Boolean {
            try {
                FileUtils.deleteDirectory(dir!!)
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return false
        }

        private fun clearCacheFiles() {
            // Glide requires clearDiskCache to run off the main thread, which holds because this
            // method is only passed as a doInBackground lambda.
            Glide.get(App.context).clearDiskCache()
            // Only the three fixed directories are deleted here, since Glide's directory is
            // already handled by clearDiskCache; an IOException on one directory is caught so the
            // rest are still deleted, and YoutubeCacheManager.initialize runs after each
            // successful deletion.
            getCacheDirs(false).forEach {
                try {
                    FileUtils.deleteDirectory(it)
                    YoutubeCacheManager.initialize()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Builds a new list on every call; with isSize true a fourth entry, Glide's disk cache
         * directory, is appended after the three fixed ones.
         */
        private fun getCacheDirs(isSize: Boolean): MutableList<File> {
            val file: MutableList<File> = mutableListOf<File>()
            file.add(File(App.context.cacheDir, "retrofit"))
            file.add(File(App.context.cacheDir, "youtube"))
            file.add(File(Utils.getApp().filesDir.absolutePath+"/retrofit"))
            if (isSize) {
                // If the field "cacheDirectoryGetter" is missing or has another type, the exception is caught and the
                // size covers only the three fixed directories.
                try {
                    // Reads the directory of Glide's disk cache through reflection
                    val ignore = InternalCacheDiskCacheFactory(App.context)
                    val f: Field = DiskLruCacheFactory::class.java.getDeclaredField("cacheDirectoryGetter")
                    f.isAccessible = true
                    val value: Any? = f.get(ignore)
                    file.add((value as DiskLruCacheFactory.CacheDirectoryGetter).cacheDirectory)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }
            return file
        }

        private fun clearPreferences() {
            val context = App.context
            // clear() removes every key in the file, and apply() writes the change asynchronously.
            context.getSharedPreferences("appDailydevotions", Context.MODE_PRIVATE).edit().clear().apply()
            context.getSharedPreferences("SpiritualGrowth", Context.MODE_PRIVATE).edit().clear().apply()
            context.getSharedPreferences("jivochat", Context.MODE_PRIVATE).edit().clear().apply()
            try {
                // deleteInstanceId blocks and throws IOException on failure, in which case
                // setTokenSync(false) is skipped.
                FirebaseInstanceId.getInstance().deleteInstanceId()
                FcmUtil.getInstance().setTokenSync(false)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        /**
         * Runs synchronously on the caller's thread; a directory that does not exist is skipped
         * because FileUtils.sizeOf throws for missing files.
         */
        fun getCacheSize(): String {
            var size = 0L;
            getCacheDirs(true).forEach { file ->
                if (file.exists()) {
                    size += FileUtils.sizeOf(file)
                }
            }
            // byteCountToDisplaySize rounds down to whole units, so 1,500,000 bytes gives "1 MB".
            return FileUtils.byteCountToDisplaySize(size)
        }

    }
}
