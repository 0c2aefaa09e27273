package org.zalrivan.morningdew.app

import android.app.Activity
import android.app.Application
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import androidx.lifecycle.LifecycleOwner
import androidx.multidex.MultiDexApplication
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.blankj.utilcode.util.r_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.scwang.smartrefresh.footer.ProgressBarFooter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import e1.c_2
import io.github.inflationx.viewpump.ViewPump
import java.io.File
import java.lang.ref.WeakReference
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.ext.getNavigationBarHeight
import org.zalrivan.morningdew.ext.getRealScreenHeight
import org.zalrivan.morningdew.ext.getScreenHeight
import org.zalrivan.morningdew.ext.getStatusBarHeight
import org.zalrivan.morningdew.livechat.migrateLegacyChatPrefs
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource
import org.zalrivan.morningdew.util.AppSettings
import org.lorsavan.screenadapt.ScreenAdaptInterceptor
import org.lorsavan.screenadapt.ScreenConfig
import app.runtime.b_2

class App : MultiDexApplication() {
    /**
     * Runs at construction, before onCreate, so these defaults are in place before any
     * SmartRefreshLayout is built.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshInitializer { context, layout ->
            with(layout) {
                e(false)
                f(true)
                a(false)
                d(true)
                f(true)
            }
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ProgressBarFooter(context)
        }
        //是否启用适配方案
        ScreenConfig.instance.setEnabled(false)

    }

    /**
     * Weak references keep finished activities collectable; get() may return null at any time.
     */
    private var mainActivityRef: WeakReference<Activity>? = null
    private var currentActivity: WeakReference<Activity>? = null

    private var serverUrl: String = "https://prod.example"
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Created on the first call and then reused.
     */
    fun getAnalytics(): FirebaseAnalytics {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        }
        return firebaseAnalytics!!
    }

    fun getServerUrl(): String {
        return serverUrl
    }

    fun getCurrentActivity(): Activity? {
        return currentActivity?.get()
    }

    fun getMainActivity(): MainActivity? {
        // Null before any MainActivity has been created and after it is destroyed.
        return if (mainActivityRef != null) mainActivityRef!!.get() as MainActivity else null
    }

    /**
     * These four measure the last recorded BaseActivity: status bar, navigation bar, screen and
     * real screen height. The activity passed may be null.
     */
    fun getActivityPadding(): Int {
        return getStatusBarHeight(getCurrentActivity())
    }

    fun getActivityMargin(): Int {
        return getNavigationBarHeight(getCurrentActivity())
    }

    fun getActivityInset(): Int {
        return getScreenHeight(getCurrentActivity())
    }

    fun getActivityOffset(): Int {
        return getRealScreenHeight(getCurrentActivity())
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first: updateServerUrl reads preferences through instance, and getAppInstance
        // throws until it is set.
        instance = this
        updateServerUrl()
        b_2.b.b(6)

        ViewPump.h.c(
            ViewPump.h.a().a(a1.a_2())
                .a(ScreenAdaptInterceptor(720))
                .b()
        )
        // Registered during onCreate so that the first activity's callbacks are seen.
        registerLifecycleCallbacks()
        c_2.a()
        CaocConfig.a_2.c()
            .b(1)
            .d(true)
            .f(true)
            .e(5000)
            .a()
        moveSequenceFile()
        migrateLegacyChatPrefs()
    }

    /**
     * With AppSettings enabled the preference is ignored. Otherwise "cn", in any case, selects the
     * first URL, and anything else, including the default "kr", selects the test URL.
     */
    private fun updateServerUrl() {
        serverUrl = if (AppSettings.isEnabled()) {
            "https://prod.example"
        } else {
            val serverPrefs =
                PreferenceManager.getDefaultSharedPreferences(instance).getString("currentServer", "kr")
            if (serverPrefs!!.equals("cn", true)) {
                "https://prod.example/"
            } else {
                "https://test.example/"
            }
        }
    }

    /**
     * On Android 11 and later, an existing .SEQUENCE file at the external storage root is passed
     * to r_2.n with a path in public Documents. Any exception is printed and ignored, so startup
     * continues.
     */
    private fun moveSequenceFile() {
        try {
            if (isAndroid11OrLater()) {
                val oldFile = File("${Environment.getExternalStorageDirectory().absolutePath}/.SEQUENCE")
                if (oldFile.exists()) {
                    val newFile =
                        File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath}/.SEQUENCE")
                    r_2.n(oldFile, newFile)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Recorded on create, start and resume, so currentActivity follows the
                // BaseActivity that most recently came forward.
                recordActivity(activity)
                if (activity is MainActivity) {
                    mainActivityRef = WeakReference(activity)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                recordActivity(activity)
                // startedCount going from 0 to 1 means the app came to the foreground and syncs
                // with true. Dropping back to 0 in onActivityStopped syncs with false. Both happen
                // only for a LifecycleOwner.
                startedCount++
                if (startedCount == 1 && activity is LifecycleOwner) {
                    UploadSyncNoteDatasource.getInstance().syncIfNeeded(activity, true)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                recordActivity(activity)
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                startedCount--
                if (startedCount == 0 && activity is LifecycleOwner) {
                    UploadSyncNoteDatasource.getInstance().syncIfNeeded(activity, false)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is MainActivity) {
                    // After this, getMainActivity returns null.
                    mainActivityRef = null
                }
            }
        })
    }

    private var startedCount = 0

    companion object {
        private var instance: App? = null
        fun getAppInstance(): App {
            // Throws if called before onCreate has run.
            return instance!!
        }
    }

    fun isLandscape(): Boolean {
        return resources.configuration.orientation == ORIENTATION_LANDSCAPE
    }

    fun isTablet(): Boolean {
        val smallestScreenWidth = resources.configuration.smallestScreenWidthDp
        // Smallest width of 720dp or more counts as a tablet. For example, 600dp is a phone.
        return smallestScreenWidth >= 720
    }

    fun isPhone(): Boolean {
        return !isTablet()
    }

    fun isPortrait(): Boolean {
        return resources.configuration.orientation == ORIENTATION_PORTRAIT
    }

    fun isAndroid11OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Only BaseActivity subclasses are recorded. Other activities leave currentActivity unchanged.
     */
    fun recordActivity(activity: Activity) {
        if (activity is BaseActivity) {
            WeakReference<Activity>(activity).also {
                this@App.currentActivity = it
            }
        }
    }
}
