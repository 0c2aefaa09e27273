/*
 * Runs two nullable lambdas as one AsyncTask. It clears the WebView cache first, runs the first
 * lambda in the background, then clears Glide's memory cache on the main thread and runs the
 * second lambda.
 */
package org.zalrivan.morningdew.more.cleanAppData

import android.os.AsyncTask
import android.webkit.WebView
import com.bumptech.glide.Glide
import org.zalrivan.morningdew.app.App

class ClearCacheTask : AsyncTask<(() -> Unit)?, Void, (() -> Unit)?>() {
    override fun onPreExecute() {
        super.onPreExecute()
        WebView(App.context).clearCache(true)
    }
    override fun doInBackground(vararg voids: (() -> Unit)?): (() -> Unit)? {
        voids[0]?.invoke()
        // execute must receive at least two arguments, or indexing voids[1] throws.
        return voids[1]
    }

    override fun onPostExecute(result: (() -> Unit)?) {
        Glide.get(App.context).clearMemory()
        result?.invoke()
    }

}
