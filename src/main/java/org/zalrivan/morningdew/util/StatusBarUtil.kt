package org.zalrivan.morningdew.util

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.BarUtils
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App

/**
 * Status bar colour and icon tone for the current day/night mode.
 */
object StatusBarUtil {

    /**
     * Stores the mode under "is_night", the key AppSettings.isNightMode() reads, and makes it the
     * default night mode of AppCompat.
     * AppCompat's mode reaches activities only, so the mode also goes into the application's own
     * configuration (as LanguageUtil puts the locale in it), for colours read through Utils.getApp().
     */
    @JvmStatic
    fun setNightMode(isNight: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
            .putBoolean("is_night", isNight).apply()
        AppCompatDelegate.setDefaultNightMode(
            if (isNight) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
        applyToApplication(isNight)
    }

    /**
     * Puts the mode into the application's configuration only; App calls it again after Android
     * has put the system's configuration back (a configuration change).
     */
    @JvmStatic
    fun applyToApplication(isNight: Boolean) {
        val resources = App.getInstance().resources
        val configuration = Configuration(resources.configuration)
        configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
            if (isNight) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Light status bar with dark icons by day, dark icons off at night.
     */
    @JvmStatic
    fun refresh(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.light)
            BarUtils.setStatusBarLightMode(activity.window, !AppSettings.isNightMode())
        }
    }

    @JvmStatic
    fun update(activity: Activity) = refresh(activity)

    @JvmStatic
    fun setup(activity: Activity) = refresh(activity)

    @JvmStatic
    fun setupStatusBar(activity: Activity) = refresh(activity)

    @JvmStatic
    fun applyTo(activity: Activity) = refresh(activity)

    @JvmStatic
    fun restoreStatusBar(activity: Activity) = refresh(activity)
}
