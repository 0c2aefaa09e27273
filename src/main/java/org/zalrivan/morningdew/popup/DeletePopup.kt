package org.zalrivan.morningdew.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import org.zalrivan.morningdew.R
import razerdp.basepopup.BasePopupWindow
import ui.util.dpToPx
import ui.util.setOnClick

class DeletePopup(context: Context?, listener: (View) -> Unit) : BasePopupWindow(context) {
    override fun b(): View {
        return createPopupById(R.layout.popup_delete)
    }

    /**
     * The offsets are set before super.c0 runs, so they apply on that call: 50dp across and 15dp
     * up, converted to pixels.
     */
    override fun c0(target: View?) {
        X(dpToPx(50f))
        Y(-dpToPx(15f))
        super.c0(target)
    }

    init {
        a0(Gravity.START)
        T(true)
        U(0)
        findViewById<View>(R.id.tv_delete).setOnClick {
            // The listener receives the tapped delete view itself.
            listener(it)
            l()
        }
    }
}
