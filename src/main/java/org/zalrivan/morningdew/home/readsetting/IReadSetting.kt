/*
 * Wires a reading-settings panel's controls to ReadSettings: a brightness bar, a font-size bar,
 * three line-spacing icons and four theme swatches. ReadSettingHelper holds the logic as stateless
 * functions that take the IReadSetting and the panel's root view. initView binds the controls once
 * and sets their starting state from ReadSettings and AppSettings; refreshTheme later re-syncs the
 * selection marks from those same sources. Implementers are lifecycle observers: initView
 * registers them when the root's context is a LifecycleOwner, and dispatchLifecycleEvent routes
 * resume to onResume and unregisters them on destroy.
 */
package org.zalrivan.morningdew.home.readsetting

import com.blankj.utilcode.util.BrightnessUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cn.callarel.nightmodel.NightModelManager
import com.blankj.utilcode.util.ActivityUtils
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.ext.isViewClickAllowed
import org.zalrivan.morningdew.util.AppSettings

interface IReadSetting: LifecycleEventObserver {

    /**
     * Called by dispatchLifecycleEvent on each ON_RESUME of the observed lifecycle.
     */
    fun onResume()

    object ReadSettingHelper {
        fun dispatchLifecycleEvent(
            setting: IReadSetting,
            source: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            when(event) {
                Lifecycle.Event.ON_RESUME -> setting.onResume()
                // Removing the observer on destroy stops the lifecycle from holding the setting
                // object after its owner is finished.
                Lifecycle.Event.ON_DESTROY -> source.lifecycle.removeObserver(setting)
                else -> {}
            }
        }

        private fun updateLineSpacing(
            setting: IReadSetting,
            view: View,
            spacing: Float
        ) {
            // Writes only on a real change, so re-syncing the icons with the stored value (as
            // initLineSpacing and refreshTheme do) stores nothing.
            if (ReadSettings.getLineSpacing() != spacing) {
                ReadSettings.setLineSpacing(spacing)
            }
            // The icon whose preset equals spacing gets the accent tint and the others are
            // cleared; a value matching no preset leaves all three untinted.
            setIconTint(setting,view.findViewById(R.id.iv_line_spacing_small), spacing == ReadSettings.lineSpacingSmall)
            setIconTint(setting,view.findViewById(R.id.iv_line_spacing_normal), spacing == ReadSettings.lineSpacingMedium)
            setIconTint(setting,view.findViewById(R.id.iv_line_spacing_big), spacing == ReadSettings.lineSpacingLarge)
        }

        private fun setThemeColor(
            setting: IReadSetting,
            view: View,
            type: Int,
            isNight: Boolean = false,
            onlyBottom: Boolean = false) {
            // With onlyBottom true only the swatch strokes are redrawn. Otherwise the theme is
            // applied when it differs from the stored one, or whenever isNight is true, so leaving
            // night mode reapplies a day theme even if it equals the stored one.
            if (!onlyBottom && ((type != ReadSettings.theme) || isNight)) {
                ReadSettings.applyTheme(type)
            }
            // Strokes follow the requested type rather than the stored theme, so the mark moves
            // even when nothing was applied.
            setThemeStroke(setting, view.findViewById(R.id.iv_theme1), type == ReadSettings.defaultTheme)
            setThemeStroke(setting, view.findViewById(R.id.iv_theme2), type == ReadSettings.themeLight)
            setThemeStroke(setting, view.findViewById(R.id.iv_theme3), type == ReadSettings.themeDark)
            setThemeStroke(setting, view.findViewById(R.id.iv_theme4), type == ReadSettings.themeSepia)
        }

        // Lets touches on the seek bar's parent, within the bar's width and a vertical margin, drive the bar
        private fun addTouchArea(setting: IReadSetting, sb: SeekBar, offset: Int) {
            val touchOffset = SizeUtils.dp2px(offset.toFloat())
            // The bar must be a direct child of a ViewGroup; the listener goes on that parent and
            // replaces any touch listener it already had.
            val wrapLayout = sb.parent as ViewGroup
            wrapLayout.setOnTouchListener { _, event ->
                val rect = Rect()
                sb.getHitRect(rect)
                // The hit rect is in the parent's coordinates, so x is shifted to the bar's left
                // edge while y is compared unshifted against top and bottom widened by
                // touchOffset. For example, with 10 dp as 30 px and a bar from y 100 to 140,
                // touches from y 70 to 170 are forwarded.
                val x = event.x - rect.left
                val y = event.y
                when {
                    x >= 0f && x <= rect.width() && y >= rect.top - touchOffset && y <= rect.bottom + touchOffset -> {
                        // The copy keeps the original action and timing but pins y to the centre
                        // of the hit rect; the bar's return value becomes the parent's.
                        sb.onTouchEvent(
                            MotionEvent.obtain(
                                event.downTime,
                                event.eventTime,
                                event.action,
                                x,
                                (rect.top + rect.height() / 2).toFloat(),
                                event.metaState
                            )
                        )
                    }
                    else -> {
                        // Touches outside the zone are not consumed, so the parent handles them as
                        // usual.
                        false
                    }
                }
            }
        }

        // Must be given the inflated panel root that contains every id used below; a root whose
        // context is not a LifecycleOwner gets no lifecycle callbacks.
        fun initView(setting: IReadSetting, root: View) {
            initBrightnessSeekBar(setting, root)
            initFontSizeSeekBar(setting, root)
            initLineSpacing(setting, root)
            initThemeColor(setting, root)

            (root.context as? LifecycleOwner)?.lifecycle?.addObserver(setting)

        }

        private fun initBrightnessSeekBar(setting: IReadSetting, view: View) {
            addTouchArea(setting, view.findViewById(R.id.sb_brightness), 10)
            // The bar starts at the top activity's current window brightness.
            view.findViewById<ProgressBar>(R.id.sb_brightness).progress = BrightnessUtils.getWindowBrightness(ActivityUtils.getTopActivity().window)
            view.findViewById<AppCompatSeekBar>(R.id.sb_brightness)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        // Nothing changes while dragging; the value is committed only when the
                        // touch ends. Progress 0 is raised to 1 before it is stored and applied,
                        // and other values pass through unchanged.
                        val targetProgress = 1.takeIf { seekBar.progress == 0 } ?: seekBar.progress
                        ReadSettings.screenBrightness = targetProgress
                        BrightnessUtils.setWindowBrightness(ActivityUtils.getTopActivity().window, targetProgress)
                    }
                })
        }

        private fun initFontSizeSeekBar(setting: IReadSetting, view: View) {
            val sb_font_size = view.findViewById<AppCompatSeekBar>(R.id.sb_font_size)
            addTouchArea(setting, view.findViewById(R.id.sb_font_size), 10)
            // Each progress step is 2 size units above minFontSize. With a minimum of 12, size 18
            // maps to progress 3, and integer division also puts 19 on 3.
            view.findViewById<ProgressBar>(R.id.sb_font_size).progress = (ReadSettings.getTheme2() - ReadSettings.minFontSize) / 2
            sb_font_size.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Inverts the mapping above: progress 3 with a minimum of 12 gives 18. An
                    // unchanged size is not written again.
                    val newFontSize = seekBar.progress * 2 + ReadSettings.minFontSize
                    if (newFontSize != ReadSettings.getTheme2()) {
                        ReadSettings.setFontSize(newFontSize)
                    }
                }
            })
        }

        private fun initLineSpacing(setting: IReadSetting, view: View) {
            updateLineSpacing(setting, view, ReadSettings.getLineSpacing())

            view.findViewById<ImageView>(R.id.iv_line_spacing_small)
                .setOnClickListener {
                    // Clicking the preset that is already selected does nothing.
                    if (ReadSettings.getLineSpacing() != ReadSettings.lineSpacingSmall) {
                        updateLineSpacing(setting, view, ReadSettings.lineSpacingSmall)
                    }
                }

            view.findViewById<ImageView>(R.id.iv_line_spacing_normal)
                .setOnClickListener {
                    if (ReadSettings.getLineSpacing() != ReadSettings.lineSpacingMedium) {
                        updateLineSpacing(setting, view, ReadSettings.lineSpacingMedium)
                    }
                }

            view.findViewById<ImageView>(R.id.iv_line_spacing_big)
                .setOnClickListener {
                    if (ReadSettings.getLineSpacing() != ReadSettings.lineSpacingLarge) {
                        updateLineSpacing(setting, view, ReadSettings.lineSpacingLarge)
                    }
                }
        }


        private fun initThemeColor(setting: IReadSetting, view: View) {
            // In night mode the sepia swatch counts as current whatever theme is stored; passing
            // onlyBottom as true marks it without applying anything.
            val oldNightState = AppSettings.isNightMode()
            val curType = if (oldNightState) {
                ReadSettings.themeSepia
            } else {
                ReadSettings.theme
            }
            setThemeColor(setting, view, curType, false, true)
            view.findViewById<carbon.widget.ImageView>(R.id.iv_theme1).setOnClickListener {
                val nightState = AppSettings.isNightMode()
                // While night mode is on, a day-swatch click is dropped unless isViewClickAllowed
                // passes. Otherwise night mode is switched off first, and nightState is passed so
                // the theme is reapplied even if unchanged.
                if (nightState && !view.isViewClickAllowed()) {
                    return@setOnClickListener
                }

                NightModelManager.setNightMode(false)
                setThemeColor(setting, view, ReadSettings.defaultTheme, nightState)
            }
            view.findViewById<carbon.widget.ImageView>(R.id.iv_theme2).setOnClickListener {
                val nightState = AppSettings.isNightMode()
                if (nightState && !view.isViewClickAllowed()) {
                    return@setOnClickListener
                }

                NightModelManager.setNightMode(false)
                setThemeColor(setting, view, ReadSettings.themeLight, nightState)
            }
            view.findViewById<carbon.widget.ImageView>(R.id.iv_theme3).setOnClickListener {
                val nightState = AppSettings.isNightMode()
                if (nightState && !view.isViewClickAllowed()) {
                    return@setOnClickListener
                }
                NightModelManager.setNightMode(false)
                setThemeColor(setting, view, ReadSettings.themeDark, nightState)
            }
            view.findViewById<carbon.widget.ImageView>(R.id.iv_theme4).setOnClickListener {
                // The sepia swatch acts only when night mode is off and the click is allowed; it
                // turns night mode on and always applies the sepia theme.
                if (!AppSettings.isNightMode() && view.isViewClickAllowed()) {
                    NightModelManager.setNightMode(true)
                    setThemeColor(setting, view, ReadSettings.themeSepia, true)
                }
            }
        }


        // mutate gives this view's drawable its own state, so the colour filter does not spread to
        // other drawables loaded from the same resource; SRC_IN paints the accent colour over the
        // drawable's opaque pixels.
        private fun setIconTint(setting: IReadSetting, view: ImageView, select: Boolean) {
            if (select) {
                view.drawable.mutate().setColorFilter(
                    ContextCompat.getColor(Utils.getApp(), R.color.colorAccent),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                view.drawable.mutate().clearColorFilter()
            }
            view.invalidate()
        }

        private fun setThemeStroke(setting: IReadSetting, view: carbon.widget.ImageView, select: Boolean) {
            if (select) {
                // Selected swatches get the accent stroke and the others a fixed ARGB value.
                view.setStroke(ContextCompat.getColor(Utils.getApp(), R.color.colorAccent))
            } else {
                view.setStroke(0x0D000000)
            }
            // setWillNotDraw(false) keeps the view's draw pass from being skipped, so the stroke
            // shows; the view is redrawn now and again after 300 ms.
            view.setWillNotDraw(false)
            view.invalidate()
            view.postInvalidateDelayed(300)
        }

        // Re-syncs the marks only: the spacing icons from the stored value, and the swatch strokes
        // by the same night-mode rule as initThemeColor. No theme is applied, and a null view is
        // ignored.
        fun refreshTheme(setting: IReadSetting, view: View?) {
            view?.let {
                updateLineSpacing(setting, view, ReadSettings.getLineSpacing())
                val type = if (AppSettings.isNightMode()) {
                    ReadSettings.themeSepia
                } else {
                    ReadSettings.theme
                }
                setThemeStroke(setting, view.findViewById(R.id.iv_theme1), type == ReadSettings.defaultTheme)
                setThemeStroke(setting, view.findViewById(R.id.iv_theme2), type == ReadSettings.themeLight)
                setThemeStroke(setting, view.findViewById(R.id.iv_theme3), type == ReadSettings.themeDark)
                setThemeStroke(setting, view.findViewById(R.id.iv_theme4), type == ReadSettings.themeSepia)
            }
        }

        fun handleResume(setting: IReadSetting) {}
    }
}
