/*
 * Shows every subclass the same way: on tablets as a real dialog sized to 70% of the screen, and
 * on phones as a fragment added over android.R.id.content with custom animations. showDialog first
 * dismisses any fragment already registered under the subclass's simple class name, then shows or
 * adds this one under that same tag. Show, commit and dismiss each fall back to a
 * state-loss-tolerant commit when the normal call throws, logging to Crashlytics. onViewCreated
 * gives the root view a background, swallows clicks and handles the back key. Screen enter and
 * leave events go to GAEventSendUtil, and an optional dismissListener hears dismiss and cancel.
 */
package org.zalrivan.morningdew.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.lang.reflect.Field
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.app.MainActivityViewModel
import org.zalrivan.morningdew.ext.getActivityScreenHeightOrZero
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.ext.getDrawableOrThrow
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.ext.hideDialogKeyboard
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import ui.util.dpToPx

/**
 * 这里每一个弹出的窗口隐藏和显示都是一模一样的，仅仅只是Fragment不一样而已
 */
open class FullScreenFragment : DialogFragment() {

    /**
     * Looks up the two private DialogFragment fields once, when the class is first loaded;
     * getDeclaredField throws NoSuchFieldException there if a field does not exist, so every use
     * of this class depends on both names.
     */
    companion object {
        private val dismissedField: Field

        private val shownByMeField: Field

        init {
            dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
            shownByMeField = DialogFragment::class.java.getDeclaredField("mShownByMe")
        }
    }

    /**
     * Set in onViewCreated and never reset; until then setUserVisibleHint sends no analytics.
     */
    private var viewCreated = false

    /**
     * Tablet flag read on first access and cached; the other methods here call isTablet() directly
     * each time.
     */
    protected val mIsPad by lazy { App.getInstance().isTablet() }
    protected val isPad: Boolean get() = mIsPad

    /**
     * Null when the host is not a MainActivity or the fragment is detached, since a null activity
     * is not a MainActivity.
     */
    protected val mainViewModel: MainActivityViewModel?
        get() = if (activity is MainActivity) {
            (activity as MainActivity).viewModel
        } else null

    /**
     * Return true to push the phone-path add transaction onto the back stack so system back pops
     * it; the tablet path ignores this.
     */
    protected open fun useBackStack(): Boolean {
        return false
    }

    /**
     * Returning false silences the enter and leave events from setUserVisibleHint and onResume;
     * onDestroyView still reports a leave.
     */
    protected open fun shouldReportVisibility(): Boolean {
        return true
    }

    /**
     * When true, the root view's key listener still consumes back but does not call dismiss(),
     * leaving the handling to the subclass.
     */
    protected open fun shouldInterceptBack(): Boolean {
        return false
    }

    /**
     * Wraps the host context with the app's language setting before the fragment attaches, so
     * resources loaded through it follow that language.
     */
    override fun onAttach(context: Context) {
        super.onAttach(LanguageUtil.applyLanguage(context))
    }

    /**
     * On tablets the dialog window becomes 70% of screen width by 70% of activity height, e.g.
     * 1600x1000 gives 1120x700; on phones, or without a dialog or window, nothing changes. Runs
     * from onStart and onConfigurationChanged so rotation recomputes it.
     */
    fun updateWindowSize() {
        dialog?.run {
            if (App.getInstance().isTablet() && window != null) {
                window!!.setLayout((this@FullScreenFragment.context.getRealScreenWidth() * 0.7).toInt(), (this@FullScreenFragment.context.getActivityScreenHeightOrZero() * 0.7).toInt())
            }
        }
    }

    /**
     * Arguments are enter, exit, popEnter, popExit: entering uses the no-op animation and leaving
     * scales out. Only the phone path in showDialog applies this, to both the first commit and the
     * retry.
     */
    protected open fun applyAnimations(transaction: FragmentTransaction) {
        transaction.setCustomAnimations(
                R.anim.dialog_fragment_no_animation, R.anim.dialog_fragment_scale_out,
                R.anim.dialog_fragment_no_animation, R.anim.dialog_fragment_scale_out)
    }

    /**
     * 显示Dialog
     */
    fun showDialog(fragmentManager: FragmentManager) {
        // A dialog already under this class's tag is dismissed first, so repeated calls do not
        // stack two copies; a non-DialogFragment under that tag stays.
        val item = fragmentManager.findFragmentByTag(this::class.java.simpleName)
        if (item is DialogFragment) {
            item.dismiss()
        }
        when {
            // Tablets get a real dialog window through the overridden show(); phones get the
            // fragment view placed over the activity content instead.
            App.getInstance().isTablet() -> {
                // 平板
                show(fragmentManager, this::class.java.simpleName)
            }
            else -> {
                val transaction = fragmentManager.beginTransaction()
                applyAnimations(transaction)
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
                transaction.add(android.R.id.content, this, this::class.java.simpleName)
                if (useBackStack()) {
                    transaction.addToBackStack(null)
                }
                try {
                    // commit throws once the activity has saved its state; the catch rebuilds the
                    // same transaction and uses commitAllowingStateLoss, whose result can be lost
                    // if the activity is later restored.
                    transaction.commit()
                } catch (e: Exception) {
                    val retryTransaction = fragmentManager.beginTransaction()
                    applyAnimations(retryTransaction)
                    retryTransaction.setTransition(FragmentTransaction.TRANSIT_NONE)
                    retryTransaction.add(android.R.id.content, this, this::class.java.simpleName)
                    if (useBackStack()) {
                        retryTransaction.addToBackStack(null)
                    }
                    retryTransaction.commitAllowingStateLoss()
                    FirebaseCrashlytics.getInstance().log("手机上:FullScreenFragment show Transaction异常")
                }
            }
        }
    }

    /**
     * Fragment销毁
     */
    override fun onDestroy() {
        // Hides the keyboard for both the dialog window and the activity, since the focused input
        // may sit in either.
        dialog?.run {
            this.hideDialogKeyboard()
        }
        if (activity != null) {
            activity!!.hideKeyboard()
        }
        super.onDestroy()
    }

    /**
     * Fragment界面销毁
     */
    override fun onDestroyView() {
        // Reports leaving the screen on every view teardown, whatever shouldReportVisibility
        // returns.
        GAEventSendUtil.leaveScreen(this::class.java)
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!viewCreated || !shouldReportVisibility()) {
            return
        }
        if (isVisibleToUser) {
            GAEventSendUtil.enterScreen(this::class.java)
        } else {
            GAEventSendUtil.leaveScreen(this::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // The hint defaults to true, so each resume, for example after returning from another
        // activity, logs a fresh enter.
        if (userVisibleHint) {
            if (shouldReportVisibility()) {
                GAEventSendUtil.enterScreen(this::class.java)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        updateWindowSize()
    }

    /**
     * 关闭窗口
     */
    override fun dismiss() {
        // The keyboard is hidden before removal so it does not stay up over the screen underneath.
        dialog?.run {
            this.hideDialogKeyboard()
        }
        if (activity != null) {
            activity!!.hideKeyboard()
        }
        // super.dismiss() commits a removal and can throw after state is saved; the fallback
        // removes with state loss and records the exception.
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
            super.dismissAllowingStateLoss()
            FirebaseCrashlytics.getInstance().log("手机/平板:FullScreenFragment dismiss Transaction异常")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Told on every dismiss() call, including the fallback and the back-key path in the key
        // listener.
        if (dismissListener != null) {
            dismissListener!!.dismiss()
        }
    }

    /**
     * 创建View
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        viewCreated = true
        // When DialogFragment is added to a container, as on the phone path, it creates no dialog,
        // so this block only affects tablets; ColorDrawable(0) is fully transparent, leaving only
        // the root view's own background visible.
        dialog?.apply {
            window?.attributes?.windowAnimations = R.style.DialogWindowStyle
            // 空白背景
            window?.setBackgroundDrawable(ColorDrawable(0))
        }
        // 没有背景，则选填上
        if (v.background == null) {
            // A layout without a background gets one from applyBackground; a bitmap background
            // gets 8dp rounded corners on tablets to match the dialog shapes.
            applyBackground()
        } else if (v.background is BitmapDrawable && App.getInstance().isTablet()) {
            // 图片背景加圆角
            val bitmap = (v.background as BitmapDrawable).bitmap
            val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
            drawable.cornerRadius = dpToPx(8).toFloat()
            v.background = drawable
        }
        // 拦截点击事件
        v.setOnClickListener {

        }
        // The empty click listener above keeps taps from reaching views underneath; focus is taken
        // so the key listener below receives the back key.
        v.isFocusableInTouchMode = true
        v.requestFocus()
        // Consumes only the first ACTION_DOWN of back (repeatCount 0), so holding the key does not
        // dismiss twice; the back ACTION_UP and all other keys return false and pass on.
        v.setOnKeyListener { _, keyCode, event ->
            // back键关闭
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                if (!shouldInterceptBack()) {
                    dismiss()
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * Tablets get a grey shape, with any toolbar given the variant without bottom corners so it
     * fits the shape's top; phones get a flat dialog_shadow colour over the content. Needs an
     * attached context.
     */
    private fun applyBackground() {
        // 纯色背景
        if (App.getInstance().isTablet()) {
            view?.background = getDrawableOrThrow(R.drawable.dialog_grey_shape_background, context!!)
            // 兼容子控件里面含有toolbar的情况
            if (view?.findViewById<View>(R.id.toolbar) != null) {
                view?.findViewById<View>(R.id.toolbar)?.background = getDrawableOrThrow(R.drawable.dialog_grey_shape_background_without_bottom_corner, context!!)
            }
        } else {
            view?.setBackgroundColor(getColor(R.color.dialog_shadow))
        }
    }

    /**
     * Dialog取消
     */
    override fun onCancel(dialog: DialogInterface) {
        // Reports a dialog cancel to the listener's cancel(), separate from the dismiss() call
        // made in dismiss.
        super.onCancel(dialog)
        if (dismissListener != null) {
            dismissListener!!.cancel()
        }
    }

    /**
     * Subclasses that assign one have it refreshed on each configuration change, before the window
     * is resized.
     */
    protected open var screenAdapt: ScreenAdapt? = null

    /**
     * Configuration改变
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenAdapt?.refreshAll()
        updateWindowSize()
    }

    /**
     * Dialog创建
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar so the layout fills the dialog window; it must be requested before
        // the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * Only dismiss() and cancel() are called on it; setDismissListener replaces any previous
     * listener.
     */
    private var dismissListener: DialogInterface? = null

    open fun setDismissListener(listener: DialogInterface) {
        dismissListener = listener
    }

    /**
     * 显示在屏幕上
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // If super.show throws, sets mDismissed to false and mShownByMe to true by reflection, as
        // super.show would, then adds the fragment with commitAllowingStateLoss so a later dismiss
        // sees it as shown.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            //同步状态
            val dismissField = dismissedField
            dismissField.isAccessible = true
            dismissField[this] = false
            val showField = shownByMeField
            showField.isAccessible = true
            showField[this] = true
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
            FirebaseCrashlytics.getInstance().log("平板上:FullScreenFragment show Transaction异常")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
