/*
 * Shows the reading-settings panel in a bottom sheet dialog. The constructor inflates the panel,
 * styles the window and the sheet, then binds the controls through IReadSetting.ReadSettingHelper,
 * which holds the settings logic. setupViews re-resolves colours, drawables and swatch strokes
 * from resources and then re-syncs the selection marks through the same helper. Lifecycle events
 * and resume are forwarded to the helper as well.
 */
package org.zalrivan.morningdew.home.readsetting

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import carbon.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ui.util.dpToPx
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.setMarginStart
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.ContextColorUtil
import org.zalrivan.morningdew.util.DisplayUtil

/**
 * Bottom sheet dialog with the reading settings.
 */
class ReadSettingDialog constructor(
    context: Context, theme: Int = 0
) : BottomSheetDialog(context, theme), IReadSetting {

    /**
     * Root of the inflated panel; it is set first in init and passed to the helper for binding and
     * refreshes.
     */
    private lateinit var contentView: ViewGroup

    init {
        val sysContext = context
        val inflater = LayoutInflater.from(sysContext)
        // Inflated without a parent and installed before any findViewById below, which the
        // non-null assertions depend on.
        contentView = inflater.inflate(R.layout.view_popup_read_setting, null) as ViewGroup
        setContentView(contentView)

        val win: Window? = window
        // The sheet does not dim what lies behind it, and the status bar gets dark icons unless
        // night mode is on.
        win?.setDimAmount(0f)
        win?.let {
            BarUtils.setStatusBarLightMode(it, !AppSettings.isNightMode())
        }

        val dialogWindow = window
        // design_bottom_sheet is BottomSheetDialog's container view; clearing its background lets
        // the panel's own background show.
        val dialogContentView: View? = dialogWindow?.findViewById(R.id.design_bottom_sheet)
        dialogContentView?.setBackgroundColor(Color.TRANSPARENT)

        if (dialogContentView != null) {
            val behavior = BottomSheetBehavior.from(dialogContentView)
            // Peek height is 306 dp on phones and 310 dp otherwise.
            if (App.getInstance().isPhone) {
                behavior.setPeekHeight(dpToPx(context, 306))
            }else {
                behavior.setPeekHeight(dpToPx(context, 310))
            }
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // When the sheet is dragged fully hidden, the dialog is dismissed and the
                    // sheet is reset to collapsed, so the next show starts at peek height instead
                    // of hidden.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        this@ReadSettingDialog.dismiss()
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED)
                    }
                }
            })
        }

        if (App.getInstance().isTablet) {
            findViewById<ImageView>(R.id.iv_line_spacing_normal)!!.let {view->
                view.setMarginStart(dpToPx(context, 48))
            }
            findViewById<ImageView>(R.id.iv_line_spacing_small)!!.let {view->
                view.setMarginStart(dpToPx(context, 48))
            }
        }
        // Binding runs last, after the content is installed, so the helper can find every control.
        bindSettingViews(contentView)
    }

    /**
     * Swaps in a new progress drawable but keeps the old bounds, so the bar draws at the same size
     * until its next layout; it also tints the thumb with the accent colour.
     */
    private fun applySeekBarStyle(sb: AppCompatSeekBar) {
        val context = Utils.getApp()
        val oldDrawable: Drawable = sb.progressDrawable
        val oldBounds = oldDrawable.bounds
        val newDrawable: Drawable = when (R.drawable.ic_seek_bar_progress_drawable) {
            com.blankj.utilcode.R.attr.selectableItemBackground,
             com.blankj.utilcode.R.attr.actionBarItemBackground -> ContextCompat.getDrawable(context, R.drawable.ic_seek_bar_progress_drawable)!!
            else -> AppCompatResources.getDrawable(context, R.drawable.ic_seek_bar_progress_drawable)!!
        }
        sb.progressDrawable = newDrawable
        sb.progressDrawable.bounds = oldBounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // thumbTintList needs API 21.
        sb.thumbTintList = ContextCompat.getColorStateList(ContextColorUtil.getAppContext(), R.color.colorAccent)!!
        }
    }

    fun refreshTheme(view: View?) {
        IReadSetting.ReadSettingHelper.refreshTheme(this, view)
    }

    /**
     * Resets all four swatch strokes to divider_bold and only then calls refreshTheme, which gives
     * every swatch its final stroke; reversing those steps would leave all four in divider_bold.
     */
    fun setupViews() {
        findViewById<FrameLayout>(R.id.fl_content)!!.setBackgroundColor(
            ContextCompat.getColor(
                Utils.getApp(),
                R.color.popupBg
            )
        )

        val context = Utils.getApp()
        val newDrawable: Drawable = when (R.drawable.bg_popup_handle_view) {
            com.blankj.utilcode.R.attr.selectableItemBackground,
             com.blankj.utilcode.R.attr.actionBarItemBackground -> ContextCompat.getDrawable(context, R.drawable.bg_popup_handle_view)!!
            else -> AppCompatResources.getDrawable(context, R.drawable.bg_popup_handle_view)!!
        }
        findViewById<FrameLayout>(R.id.fl_handle)!!.background = newDrawable


        val iconColor = ContextCompat.getColorStateList(ContextColorUtil.getAppContext(), R.color.primaryText)!!
        ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.iv_brightness_low)!!, iconColor)
        ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.iv_brightness_height)!!, iconColor)
        applySeekBarStyle(findViewById(R.id.sb_brightness)!!)

        applySeekBarStyle(findViewById(R.id.sb_font_size)!!)
        // SeekBar tick marks exist only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val context = Utils.getApp()
            val newDrawable: Drawable = when (R.drawable.ic_tick_mark_drawable) {
                com.blankj.utilcode.R.attr.selectableItemBackground,
                 com.blankj.utilcode.R.attr.actionBarItemBackground -> ContextCompat.getDrawable(context, R.drawable.ic_tick_mark_drawable)!!
                else -> AppCompatResources.getDrawable(context, R.drawable.ic_tick_mark_drawable)!!
            }
            findViewById<AppCompatSeekBar>(R.id.sb_font_size)!!.tickMark = newDrawable
        }

        ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.iv_font_reduction)!!, iconColor)
        ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.iv_font_enlargement)!!, iconColor)

        // lines
        findViewById<View>(R.id.line1)!!.setBackgroundColor(ContextCompat.getColor(Utils.getApp() , R.color.divider))
        findViewById<View>(R.id.line2)!!.setBackgroundColor(ContextCompat.getColor(Utils.getApp() , R.color.divider))
        findViewById<View>(R.id.line3)!!.setBackgroundColor(ContextCompat.getColor(Utils.getApp() , R.color.divider))

        // theme
        val defaultStrokeColor = ContextCompat.getColor(
            Utils.getApp(),
            R.color.divider_bold
        )
        findViewById<carbon.widget.ImageView>(R.id.iv_theme1)!!.setStroke(defaultStrokeColor)
        findViewById<carbon.widget.ImageView>(R.id.iv_theme1)!!.postInvalidate()
        findViewById<carbon.widget.ImageView>(R.id.iv_theme2)!!.setStroke(defaultStrokeColor)
        findViewById<carbon.widget.ImageView>(R.id.iv_theme2)!!.postInvalidate()
        findViewById<carbon.widget.ImageView>(R.id.iv_theme3)!!.setStroke(defaultStrokeColor)
        findViewById<carbon.widget.ImageView>(R.id.iv_theme3)!!.postInvalidate()
        findViewById<carbon.widget.ImageView>(R.id.iv_theme4)!!.setStroke(defaultStrokeColor)
        findViewById<carbon.widget.ImageView>(R.id.iv_theme4)!!.postInvalidate()

        refreshTheme(contentView)
        val win = window
        win?.let {
            // The status bar is set again to match the current night mode.
            BarUtils.setStatusBarLightMode(
                it,
                !AppSettings.isNightMode()
            )
        }
    }

    /**
     * Lets the helper call onResume on resume and unregister this dialog on destroy.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) =
        IReadSetting.ReadSettingHelper.dispatchLifecycleEvent(this, source, event)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (App.getInstance().isTablet) {
            val lp = window?.attributes
            // Tablets get a fixed 496 dp window width; the attributes are assigned back to the
            // window so the change takes effect.
            lp?.width = DisplayUtil.dp2px(496.0f)
            window?.attributes = lp
        }
    }

    /**
     * Reached through dispatchLifecycleEvent on ON_RESUME.
     */
    override fun onResume() = IReadSetting.ReadSettingHelper.handleResume(this)

    /**
     * Called from init with the content view; it also registers the dialog as a lifecycle observer
     * when the view's context is a LifecycleOwner.
     */
    fun bindSettingViews(view: View) = IReadSetting.ReadSettingHelper.initView(this, view)
}
