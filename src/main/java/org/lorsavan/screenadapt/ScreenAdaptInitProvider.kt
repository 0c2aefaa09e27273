/*
 * A content provider kept only for its onCreate, which Android runs during app start before
 * Application.onCreate when the provider is declared in the manifest. It stores the application
 * context and, if ScreenConfig.enabled is set, installs ViewPump with a ScreenAdaptInterceptor so
 * inflated views can be adjusted. Every data method throws UnsupportedOperationException.
 */
package org.lorsavan.screenadapt

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import io.github.inflationx.viewpump.ViewPump

class ScreenAdaptInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        setAppContext(this.context!!.applicationContext)
        // Building the interceptor sets ScreenConfig.enabled back to false, so this check sees
        // true only before the first interceptor is built.
        if (ScreenConfig.enabled) {
            ViewPump.init(
                ViewPump.builder().addInterceptor(ScreenAdaptInterceptor()).build()
            )
        }
        return true
    }

    override fun query(
        p0: Uri,
        p1: Array<out String>?,
        p2: String?,
        p3: Array<out String>?,
        p4: String?
    ): Cursor? {
        throw UnsupportedOperationException()
    }

    override fun insert(p0: Uri, p1: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun delete(p0: Uri, p1: String?, p2: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun update(p0: Uri, p1: ContentValues?, p2: String?, p3: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun getType(p0: Uri): String? {
        throw UnsupportedOperationException()
    }
}
