/*
 * Stores the reader's display settings (font size, line spacing, theme, screen brightness) in a
 * preferences file and sends each change to registered listeners. A screen calls observe with a
 * lifecycle owner, which registers a ReadSettingObserver and replays the current values to its
 * listener. The setters save a value, update the in-memory copy, call every listener and flag the
 * observers that are resumed. When an owner pauses, its observer logs an analytics event for each
 * flagged change and clears the flags. On destroy it leaves the lifecycle and the shared map.
 */
package org.zalrivan.morningdew.home.readsetting

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.BrightnessUtils
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.delegate.PreferencesDelegate
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.GAEventSendUtil

object ReadSettings {

    private const val prefFileName = "read_settings"

    val defaultTheme = 0

    /**
     * Tablets get sizes two points larger than phones: default, max and min are 20/30/18 instead
     * of 18/28/16.
     */
    val defaultFontSize = if (App.getInstance().isTablet) 20 else 18

    val maxFontSize = if (App.getInstance().isTablet) 30 else 28

    val minFontSize = if (App.getInstance().isTablet) 18 else 16

    val lineSpacingSmall = 1f
    val lineSpacingMedium = 1.3f
    val lineSpacingLarge = 1.5f

    val themeLight = 1
    val themeDark = 2
    val themeSepia = 3

    /**
     * A value of -1 means no brightness was saved, and observe then leaves the window brightness
     * alone.
     */
    var screenBrightness by PreferencesDelegate("screen_brightness", -1, prefFileName)
    private var lineSpacingPre by PreferencesDelegate("line_spacing", lineSpacingMedium, prefFileName)
    var theme by PreferencesDelegate("theme_type", defaultTheme, prefFileName)
    private var fontSizePre by PreferencesDelegate("font_size", defaultFontSize, prefFileName)
    private var isFirst by PreferencesDelegate("isFirst", true, prefFileName)

    /**
     * These copies are read once when the object starts, and the getters return them, so only
     * setFontSize and setLineSpacing keep them in step with the preferences.
     */
    private var lineSpacing = loadLineSpacing()
    private var currentFontSize = loadFontSize()

    /**
     * Maps each observer to its owner so destroy can find the lifecycle to detach from; every
     * screen shares this one map.
     */
    private val observers: MutableMap<ReadSettingObserver, LifecycleOwner?> = mutableMapOf()

    private fun loadFontSize(): Int {
        return fontSizePre
    }

    private fun saveFontSize(value: Int) {
        fontSizePre = value
    }

    private fun saveLineSpacing(value: Float) {
        lineSpacingPre = value
    }

    private fun loadLineSpacing(): Float {
        return lineSpacingPre
    }

    /**
     * Each listener gets the new size through onThemeChanged, and resumed observers get
     * themeChanged set so their next pause logs a text size event.
     */
    fun setFontSize(size: Int) {
        saveFontSize(size)
        currentFontSize = size

        observers.forEach { entry ->
            entry.key.readSettingListener?.onThemeChanged(size)
            if (entry.key.resumed)
                entry.key.themeChanged = true
        }
    }

    fun setLineSpacing(spacing: Float) {
        saveLineSpacing(spacing)
        lineSpacing = spacing

        observers.forEach { entry ->
            entry.key.readSettingListener?.onLineSpacingChanged(spacing)
            if (entry.key.resumed)
                entry.key.lineSpacingChanged = true
        }
    }

    fun applyTheme(theme: Int, setWindowStatus: Boolean = true) {
        // themeSepia is not persisted
        if (theme != themeSepia) {
            this.theme = theme
        }

        observers.forEach { entry ->
            entry.key.readSettingListener?.onThemeStyleChanged(getThemeStyleRes())
            if (entry.key.resumed)
                entry.key.themeTypeChanged = true
        }

        // Status bar icons are dark unless night mode is on, and they are set on the window of the
        // current top activity.
        if (setWindowStatus) {
            ActivityUtils.getTopActivity().window?.let { BarUtils.setStatusBarLightMode(it, !AppSettings.isNightMode()) }
        }
    }

    val baseFontSize
        get() = 16

    fun getTheme2() = currentFontSize

    fun getLineSpacing() = lineSpacing

    /**
     * Night mode wins over the stored theme; any stored value other than themeLight or themeDark,
     * including the default 0, gives the Sepia style.
     */
    fun getThemeStyleRes(): Int {
        return when {
            AppSettings.isNightMode() -> 2131951850
            theme == themeLight -> R.style.Theme_Reader_Light
            theme == themeDark -> R.style.Theme_Reader_Dark
            else -> R.style.Theme_Reader_Sepia
        }
    }

    /**
     * Matches the exact float against the three presets, so any other value, such as 1.2f, falls
     * back to the medium multiplier 1.8f.
     */
    fun getPageSpacingMultiplier(): Float {
        return when (lineSpacing) {
            lineSpacingSmall -> 1.5f
            lineSpacingMedium -> 1.8f
            lineSpacingLarge -> 2f
            else -> 1.8f
        }
    }

    fun observe(
        owner: LifecycleOwner,
        readSettingListener: ReadSettingListener,
        initScreenBrightness: Boolean = true,
        initText: Boolean = true
    ): ReadSettingObserver {
        val lifeCycleObserver = ReadSettingObserver(readSettingListener)
        owner.lifecycle.addObserver(lifeCycleObserver)
        observers[lifeCycleObserver] = owner

        if (initText) {
            readSettingListener.onThemeChanged(currentFontSize)
            readSettingListener.onLineSpacingChanged(lineSpacing)
        }

        readSettingListener.onThemeStyleChanged(getThemeStyleRes())

        if (initScreenBrightness && screenBrightness != -1) {
            BrightnessUtils.setWindowBrightness(ActivityUtils.getTopActivity().window, screenBrightness)
        }
        lifeCycleObserver.reset()

        return lifeCycleObserver
    }

    class ReadSettingObserver(var readSettingListener: ReadSettingListener? = null) : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun destroy() {
            readSettingListener = null
            // The owner has to be read before the entry is removed, because this map is the
            // observer's only link back to its lifecycle.
            val lifecycle = observers[this]?.lifecycle
            lifecycle?.removeObserver(this)
            observers.remove(this)
        }

        var themeChanged = false
        var lineSpacingChanged = false
        var themeTypeChanged = false
        var fontSizeChanged = false

        /**
         * It starts as true, so changes made after observe but before the first ON_RESUME are
         * still flagged.
         */
        var resumed = true

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun resume() {
            resumed = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun pause() {
            resumed = false
            // Logging happens once per pause, so several changes to one setting while resumed give
            // a single event with the final value.
            reportChanges()
        }

        fun reset() {
            themeChanged = false
            lineSpacingChanged = false
            themeTypeChanged = false
            fontSizeChanged = false
        }

        fun reportChanges() {

            if (themeChanged) {
                GAEventSendUtil.logSetTextSize(getTheme2())
            }

            if (lineSpacingChanged) {
                // Maps the presets small, medium and large to 1, 2 and 3; any other value also
                // logs 3.
                GAEventSendUtil.logSetLineSpace(when (getLineSpacing()) {
                    lineSpacingSmall -> 1
                    lineSpacingMedium -> 2
                    else -> 3
                })
            }

            if (themeTypeChanged) {
                GAEventSendUtil.logSetBgColor(
                    when {
                        AppSettings.isNightMode() -> 3
                        theme == themeDark -> 2
                        theme == themeLight -> 1
                        else -> 0
                    }
                )
            }

            if (fontSizeChanged) {
                GAEventSendUtil.logSetTextBrightness()
            }
            reset()
        }
    }

    /**
     * Leaves onThemeStyleChanged abstract, so subclasses must handle style changes, while the font
     * size and spacing callbacks default to doing nothing.
     */
    abstract class ReadSettingListenerAdapter : ReadSettingListener {
        override fun onThemeChanged(theme: Int) {}
        override fun onLineSpacingChanged(lineSpacing: Float) {}
    }

    interface ReadSettingListener {
        fun onThemeChanged(theme: Int)
        fun onThemeStyleChanged(style: Int)
        fun onLineSpacingChanged(lineSpacing: Float)
    }
}
