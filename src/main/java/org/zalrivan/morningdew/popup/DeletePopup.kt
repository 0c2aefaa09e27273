/*
 * Shows a single delete entry next to a target view; tapping it passes the tapped view to the
 * listener and then dismisses the popup.
 */
package org.zalrivan.morningdew.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import org.zalrivan.morningdew.R
import razerdp.basepopup.BasePopupWindow
import ui.util.dpToPx
import ui.util.setOnClick

class DeletePopup(context: Context?, listener: (View) -> Unit) : BasePopupWindow(context) {
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_delete)
    }

    /**
     * Sets a 50 dp horizontal and a -15 dp vertical offset on every show, before the base class
     * places the popup against the target.
     */
    override fun showPopupWindow(target: View?) {
        setOffsetX(dpToPx(50f))
        setOffsetY(-dpToPx(15f))
        super.showPopupWindow(target)
    }

    init {
        setContentView(onCreateContentView())
        setPopupGravity(Gravity.START)
        setBackPressEnable(true)
        setBackgroundColor(0)
        findViewById<View>(R.id.tv_delete).setOnClick {
            listener(it)
            dismiss()
        }
    }
}
