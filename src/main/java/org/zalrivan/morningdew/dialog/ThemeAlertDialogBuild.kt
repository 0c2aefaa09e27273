/*
 * Builds MaterialDialog instances with a themed window background, a fixed dialog width, an
 * optional custom height, per-view click listeners and restyled action buttons. The builder
 * watches a host lifecycle, taken either from the context when it is a LifecycleOwner or from the
 * owner passed in. When that host is destroyed, it dismisses the dialog if it is still showing.
 * The builder is also a LifecycleOwner itself: build moves its registry to CREATED, dismissal
 * moves it to DESTROYED, and the night-mode observer is registered against it. Sizing, click
 * binding and button styling happen in the show listener, not in build.
 */
package org.zalrivan.morningdew.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent
import cn.callarel.nightmodel.NightModelManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.internal.MDButton
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.setBottomMargin
import com.blankj.utilcode.util.setTopMargin
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.util.AppSettings
import ui.util.dpToPx

class ThemeAlertDialogBuild : MaterialDialog.Builder, LifecycleObserver, LifecycleOwner {

    private lateinit var lifecycleRegistry: LifecycleRegistry

    /**
     * When the context is not a LifecycleOwner, nothing delivers ON_DESTROY, so the dialog is not
     * dismissed together with its host.
     */
    constructor(context: Context) : super(context) {
        lifecycleRegistry = LifecycleRegistry(this)
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
        }
    }

    constructor(context: Context, lifecycleOwner: LifecycleOwner) : super(context) {
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Width and height are in dp, and 0 or less means not set. Both are read when the dialog is
     * shown, so setting them after build but before show still takes effect.
     */
    private var customHeight = 0
    private var customWidth = 0
    private var alertDialog: MaterialDialog? = null
    private var onShowListener: DialogInterface.OnShowListener? = null
    /**
     * A value of -1 means no background was chosen. applyWindowBackground replaces it with the
     * default drawable on first use.
     */
    private var backgroundResId = -1
    /**
     * The map is keyed by view id, so registering the same id twice keeps only the last listener.
     * Insertion order is the order in which listeners are bound.
     */
    private val clickListeners = LinkedHashMap<Int, View.OnClickListener>()

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun build(): MaterialDialog {
        alertDialog = super.build()
        val window = alertDialog!!.window
        if (window != null) {
            applyWindowBackground(window)
        }
        // The listener from setOnShowListener runs first, then the base builder's showListener,
        // and only after both is the window adjusted.
        alertDialog!!.setOnShowListener { di: DialogInterface ->
            if (onShowListener != null) {
                onShowListener!!.onShow(di)
            }
            showListener?.onShow(di)
            if (alertDialog!!.window != null) {
                // Ids that are not found in the dialog window are skipped silently. Binding
                // repeats on every show.
                for (id in clickListeners.keys) {
                    val view = window!!.findViewById<View?>(id)
                    if (view != null) {
                        view.setOnClickListener(clickListeners[id])
                    }
                }
                val attr = alertDialog!!.window!!.attributes
                // The default width is 360dp on tablets and 280dp otherwise. A positive
                // customWidth replaces it; for example, setCustomWidth(320) gives 320dp on both.
                // Height is changed only when customHeight is positive; otherwise the window keeps
                // its current height.
                var widthPx = dpToPx(
                    context,
                    if (App.getInstance().isTablet) 360 else 280
                )
                if (customWidth > 0) {
                    widthPx = dpToPx(context, customWidth)
                }
                attr.width = widthPx
                if (customHeight > 0) {
                    attr.height = dpToPx(context, customHeight)
                }
                alertDialog!!.window!!.attributes = attr
                // Only when AppSettings reports Android 15 or newer does the progress bar get a
                // 12dp top margin and a 4dp bottom margin.
                if (AppSettings.isAndroid15OrNewer() && alertDialog!!.progressBar != null) {
                    val progressBar: ProgressBar? = alertDialog!!.progressBar
                    progressBar?.setTopMargin(SizeUtils.dp2px(12f))
                    val progressBar2: ProgressBar? = alertDialog!!.progressBar
                    progressBar2?.setBottomMargin(SizeUtils.dp2px(4f))
                }
            }
            val buttonColor = ContextCompat.getColor(
                Utils.getApp(),
                R.color.color_4A84ED
            )
            // Each action button that exists gets the same color, 14dp text and mixed-case labels.
            styleButton(alertDialog?.getActionButton(DialogAction.POSITIVE), buttonColor)
            styleButton(alertDialog?.getActionButton(DialogAction.NEGATIVE), buttonColor)
            styleButton(alertDialog?.getActionButton(DialogAction.NEUTRAL), buttonColor)
            // Re-apply the themed background when the night mode changes
            NightModelManager.observe(this) { nightMode ->
                if (window != null) {
                    applyWindowBackground(window)
                }
            }
        }
        // The registry is marked CREATED once the dialog is built. Dismissal marks it DESTROYED,
        // and that is the state the night-mode observer sees, since it was registered with this
        // builder as owner.
        lifecycleRegistry.markState(Lifecycle.State.CREATED)
        alertDialog!!.setOnDismissListener { dialog ->
            lifecycleRegistry.markState(
                Lifecycle.State.DESTROYED
            )
        }
        return alertDialog!!
    }

    /**
     * The window background is made transparent and the drawable is placed on the decor view root,
     * so only the drawable shows. mutate keeps changes to this drawable from reaching other users
     * of the same resource. If the drawable cannot be loaded, the window is left unchanged.
     */
    private fun applyWindowBackground(window: Window) {
        if (backgroundResId == -1) {
            backgroundResId = R.drawable.dialog_background
        }
        val resId = backgroundResId
        if (resId != -1) {
            val backgroundDrawable: Drawable? =
                ContextCompat.getDrawable(
                    context, resId
                )
            if (backgroundDrawable != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent)
                window.decorView.rootView.background =
                    backgroundDrawable.mutate()
            }
        }
    }

    private fun styleButton(button: MDButton?, color: Int) {
        if (button != null) {
            // The dp size is converted to pixels first because the unit passed is COMPLEX_UNIT_PX.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(14f).toFloat())
            button.setTextColor(color)
            button.isAllCaps = false
        }
    }

    fun setBackgroundRes(resId: Int): ThemeAlertDialogBuild {
        backgroundResId = resId
        return this
    }

    fun setCustomHeight(dpHeight: Int): ThemeAlertDialogBuild {
        customHeight = dpHeight
        return this
    }

    fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): ThemeAlertDialogBuild {
        this.onShowListener = onShowListener
        return this
    }

    fun setClickListener(
        viewId: Int,
        listener: View.OnClickListener
    ): ThemeAlertDialogBuild {
        clickListeners[viewId] = listener
        return this
    }

    fun setCustomWidth(dpWidth: Int): ThemeAlertDialogBuild {
        customWidth = dpWidth
        return this
    }

    /**
     * Runs when the host lifecycle is destroyed. It dismisses only a dialog that is still showing,
     * so a dialog that was never built or is already closed is left alone.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog?.dismiss()
            }
        }
    }
}
