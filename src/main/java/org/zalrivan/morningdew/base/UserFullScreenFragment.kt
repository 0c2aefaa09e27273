/*
 * Base for full-screen dialog fragments that run in one of two modes. On tablets a dialog from
 * createDialog is used inline; otherwise the base class dialog shows the layout from
 * getLayoutResId. onCreateDialog sets isInlineDialog, which onCreateView and the window resizing
 * in onResume and onConfigurationChanged read. onViewCreated then styles the window, runs
 * setupDialog and wires back-key handling on the root view and on each EditText.
 */
package org.zalrivan.morningdew.base

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText

import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.util.KeyboardUtil

abstract class UserFullScreenFragment : FullScreenFragment() {
    private var isInlineDialog: Boolean = false
    private val viewCache3: MutableMap<Int, View> = mutableMapOf()

    @Suppress("UNUSED_PARAMETER")
    private fun ignoreClick(v: View) {
        // Do nothing on click
    }

    private fun onEditorKey(eEditText: EditText,
                            fragment: UserFullScreenFragment,
                            v: View?,
                            keyCode: Int,
                            event: KeyEvent?): Boolean {
        // Any back event while this EditText has focus is consumed, whether key down or up; with
        // no fragment view the event passes on unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && eEditText.hasFocus()) {
            if (fragment.view != null) {
                // The keyboard is hidden through both the dialog and the host activity, then focus
                // moves to the root view, which onViewCreated made focusable in touch mode.
                KeyboardUtil.hideKeyboard(fragment.dialog)
                if (fragment.activity != null) {
                    KeyboardUtil.hideKeyboard(fragment.activity)
                }
                eEditText.clearFocus()
                val tmpReturn = fragment.view!!
                tmpReturn.requestFocus()
                if (!shouldInterceptBack()) {
                    fragment.dismiss()
                }
                return true
            }
        }
        return false
    }

    /**
     * False means back dismisses the fragment; a subclass returning true keeps it open while the
     * key is still consumed.
     */
    override fun shouldInterceptBack() = false

    private fun onBackKey(fragment: UserFullScreenFragment,
                          v: View?,
                          keyCode: Int,
                          event: KeyEvent?): Boolean {
        // Only the first ACTION_DOWN of a press counts (repeatCount 0), so holding back dismisses
        // once and the matching ACTION_UP returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event!!.action == KeyEvent.ACTION_DOWN
                && event.repeatCount == 0) {
            if (!shouldInterceptBack()) {
                fragment.dismiss()
            }
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inline dialogs and a layout id of 0 use the base class view; otherwise the layout is
        // inflated without attaching, since the fragment adds it to the container.
        return if (isInlineDialog || getLayoutResId() == 0) {
            super.onCreateView(inflater, container, savedInstanceState)
        } else {
            inflater.inflate(getLayoutResId(), container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    protected abstract fun getLayoutResId(): Int
    protected abstract fun createDialog(): Dialog?
    protected abstract fun setupDialog()

    protected fun bindKeyListeners(layout: View) {
        // Listener on EditTexts to override back arrow "key".
        if (layout is EditText) {
            layout.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
                onEditorKey(layout, this, v, keyCode, event)
            }
        }
        // Recursing into every ViewGroup reaches EditTexts at any depth, including the root if it
        // is one.
        if (layout is ViewGroup) {
            for (idx in 0 until layout.childCount) {
                bindKeyListeners(layout.getChildAt(idx))
            }
        }
    }

    /**
     * Only calls the base class updateWindowSize, and skips it for inline dialogs.
     */
    protected open fun dismissUnlessInline() {
        if (!isInlineDialog) {
            super.updateWindowSize()
        }
    }

    override fun onResume() {
        super.onResume()
        dismissUnlessInline()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnClickListener(this::ignoreClick)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.attributes?.windowAnimations = 2131951863
        if (view.background == null) {
            view.setBackgroundColor(getColor(2131099678))
        }
        view.requestFocus()
        setupDialog()
        // Key listeners are bound after setupDialog, so they cover the EditTexts the tree holds at
        // that point.
        bindKeyListeners(view)

        view.isFocusableInTouchMode = true
        view.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            onBackKey(this, v, keyCode, event)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismissUnlessInline()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val theDialog: Dialog? = createDialog()
        // Example: on a phone, or when createDialog returns null, the base dialog is used untitled
        // and not closed by outside taps.
        return if (App.instance.isTablet() && theDialog != null) {
            isInlineDialog = true
            setupDialog()
            theDialog
        } else {
            isInlineDialog = false
            val returnVal = super.onCreateDialog(savedInstanceState)
            returnVal.setCanceledOnTouchOutside(false)
            returnVal.requestWindowFeature(Window.FEATURE_NO_TITLE)
            returnVal
        }
    }
    fun clearCache() {
        viewCache3.clear()
    }
}
