/*
 * Application class that configures libraries, tracks activities and offers app-wide lookups. The
 * init block sets SmartRefreshLayout defaults at construction. onCreate then stores the instance
 * in the companion, picks the server URL, restores night mode and sets up view inflation, crash
 * handling, a file move and a chat-prefs migration. Lifecycle callbacks keep weak references to
 * the main activity and the latest BaseActivity, and count started activities to run a note sync
 * when the app enters or leaves the foreground. The companion's instance must be set before its
 * accessors or updateServerUrl are used.
 */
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
import com.blankj.utilcode.util.FileUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.scwang.smartrefresh.footer.ProgressBarFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import e1.c_2
import io.github.inflationx.viewpump.ViewPump
import java.io.File
import java.lang.ref.WeakReference
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getRealScreenHeight
import org.zalrivan.morningdew.ext.getScreenHeight
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.livechat.migrateLegacyChatPrefs
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.StatusBarUtil
import org.lorsavan.screenadapt.ScreenAdaptInterceptor
import org.lorsavan.screenadapt.ScreenConfig
import app.runtime.IntHolder

class App : MultiDexApplication() {
    init {
        // Runs at construction, before onCreate, so every SmartRefreshLayout made later starts
        // with refresh disabled and a ProgressBarFooter as its footer.
        SmartRefreshLayout.setDefaultRefreshInitializer { context, layout ->
            with(layout) {
                setEnableRefresh(false)
                setEnableScrollContentWhenLoaded(true)
                setEnableOverScrollBounce(false)
                setEnableOverScrollDrag(true)
                setEnableScrollContentWhenLoaded(true)
            }
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ProgressBarFooter(context)
        }
        //是否启用适配方案
        ScreenConfig.enabled = false

    }

    /**
     * Weak references let finished activities be collected; both stay null until the first
     * matching lifecycle callback.
     */
    private var mainActivityRef: WeakReference<Activity>? = null
    private var currentActivityRef: WeakReference<Activity>? = null

    /**
     * JvmName renames the property getter so it does not clash on the JVM with the explicit
     * getServerUrl() method; the default is replaced in onCreate.
     */
    @get:JvmName("serverUrlValue")
    var serverUrl: String = "https://prod.example"
        private set
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Created from this context on the first call and reused afterwards.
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
        return currentActivityRef?.get()
    }

    fun getMainActivity(): MainActivity? {
        return if (mainActivityRef != null) mainActivityRef!!.get() as MainActivity else null
    }

    /**
     * These four measure the last recorded BaseActivity: the longer and the shorter screen side,
     * screen and real screen height. The activity passed may be null.
     */
    fun getActivityPadding(): Int {
        return getCurrentActivity().getScreenMaxSize()
    }

    fun getActivityMargin(): Int {
        return getCurrentActivity().getScreenMinSize()
    }

    fun getActivityInset(): Int {
        return getCurrentActivity().getScreenHeight()
    }

    fun getActivityOffset(): Int {
        return getCurrentActivity().getRealScreenHeight()
    }

    // Android puts the system's configuration back on the application at every change (a turn):
    // the stored night mode is put into it again.
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppSettings.isNightMode()) StatusBarUtil.applyToApplication(true)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because updateServerUrl and the companion accessors read it; reading
        // instance before this throws UninitializedPropertyAccessException.
        instance = this
        updateServerUrl()
        // A night mode stored by an earlier run applies to this one from the start.
        if (AppSettings.isNightMode()) StatusBarUtil.setNightMode(true)
        IntHolder.value = 6

        ViewPump.init(
            ViewPump.builder().addInterceptor(a1.a_2())
                .addInterceptor(ScreenAdaptInterceptor(720))
                .build()
        )
        registerLifecycleCallbacks()
        c_2.a()
        // Crash-screen settings with activity tracking on and a 5000 ms minimum time between
        // crashes.
        CaocConfig.Builder.create()
            .backgroundMode(1)
            .enabled(true)
            .trackActivities(true)
            .minTimeBetweenCrashesMs(5000)
            .apply()
        moveSequenceFile()
        migrateLegacyChatPrefs()
    }

    private fun updateServerUrl() {
        // With AppSettings enabled the first literal is used. Otherwise the stored currentServer
        // value decides and defaults to kr: a value equal to cn ignoring case, such as CN, picks
        // the literal with a trailing slash, while kr or anything else picks the last literal.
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

    private fun moveSequenceFile() {
        try {
            // Runs only on API level 30 (Android 11) and later. An existing .SEQUENCE file at the
            // external storage root is moved into the public Documents directory, and any
            // exception is printed and swallowed so onCreate goes on.
            if (isAndroid11OrLater()) {
                val oldFile = File("${Environment.getExternalStorageDirectory().absolutePath}/.SEQUENCE")
                if (oldFile.exists()) {
                    val newFile =
                        File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath}/.SEQUENCE")
                    FileUtils.move(oldFile, newFile)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Created, started and resumed all record the activity, so the latest of these
                // events for a BaseActivity makes it the current one.
                recordActivity(activity)
                if (activity is MainActivity) {
                    mainActivityRef = WeakReference(activity)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                recordActivity(activity)
                // startedCount is started minus stopped activities: the first start (0 to 1) syncs
                // notes with true and the last stop (1 to 0) with false. Example: A starts (1,
                // sync true), B starts (2), A stops (1, no sync), B stops (0, sync false).
                startedCount++
                if (startedCount == 1 && activity is LifecycleOwner) {
                    UploadSyncNoteDatasource.instance.syncIfNeeded(activity, true)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                recordActivity(activity)
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                // Decremented for every activity, matching the unconditional increment in
                // onActivityStarted.
                startedCount--
                if (startedCount == 0 && activity is LifecycleOwner) {
                    UploadSyncNoteDatasource.instance.syncIfNeeded(activity, false)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                // The identity check keeps the destruction of an older MainActivity from clearing
                // a reference already replaced by a newer one.
                if (activity is MainActivity && mainActivityRef?.get() === activity) {
                    mainActivityRef = null
                }
            }
        })
    }

    private var startedCount = 0

    // Property forms of the accessors, as callers read them.
    val currentActivity: Activity? @JvmName("currentActivityValue") get() = getCurrentActivity()
    /**
     * Each JvmName avoids a JVM signature clash between the property getter and the same-named get
     * or is method declared in this class.
     */
    val mainActivity: MainActivity? @JvmName("mainActivityValue") get() = getMainActivity()
    val analytics: FirebaseAnalytics @JvmName("analyticsValue") get() = getAnalytics()
    val activityMargin: Int @JvmName("activityMarginValue") get() = getActivityMargin()
    val activityInset: Int @JvmName("activityInsetValue") get() = getActivityInset()
    val activityOffset: Int @JvmName("activityOffsetValue") get() = getActivityOffset()
    val isTablet: Boolean @JvmName("isTabletValue") get() = isTablet()
    val isPhone: Boolean @JvmName("isPhoneValue") get() = isPhone()
    val isLandscape: Boolean @JvmName("isLandscapeValue") get() = isLandscape()
    val isPortrait: Boolean @JvmName("isPortraitValue") get() = isPortrait()

    companion object {
        // lateinit and set in onCreate; every alias below returns this same object, and JvmName
        // keeps the getter from clashing with getInstance().
        @get:JvmName("instanceValue")
        lateinit var instance: App
        fun getInstance() = instance
        fun instance() = instance
        fun get() = instance
        val context: App get() = instance
        val sApp: App get() = instance
        fun getAppInstance(): App {
            return instance!!
        }
    }

    fun isLandscape(): Boolean {
        // Both orientation checks read the current resources configuration and are false for an
        // undefined orientation.
        return resources.configuration.orientation == ORIENTATION_LANDSCAPE
    }

    fun isTablet(): Boolean {
        val smallestScreenWidth = resources.configuration.smallestScreenWidthDp
        // smallestScreenWidthDp does not change with rotation; for example, 600 dp counts as a
        // phone and 800 dp as a tablet.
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

    fun recordActivity(activity: Activity) {
        // Only BaseActivity instances are recorded; other activities leave the previous current
        // activity in place, and the screen-size getters then measure that one.
        if (activity is BaseActivity) {
            WeakReference<Activity>(activity).also {
                this@App.currentActivityRef = it
            }
        }
    }
}
