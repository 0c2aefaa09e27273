/*
 * Shows a popup with two entries; tapping take-from-photo reports 0 to the listener, tapping
 * take-from-gallery reports 1, and either tap then dismisses the popup.
 */
package org.zalrivan.morningdew.popup

import android.content.Context
import android.view.View
import org.zalrivan.morningdew.R
import razerdp.basepopup.BasePopupWindow
import ui.util.setOnClick

class ChooseAvatarPopup(
    context: Context,
    listener: (Int) -> Unit,
) : BasePopupWindow(context) {

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_choose_avater)
    }

    init {
        // The content view must be set first, because the findViewById lookups below search inside
        // it.
        setContentView(onCreateContentView())
        setPopupGravity(1)
        setBackPressEnable(true)
        setBackgroundColor(0)
        findViewById<View>(R.id.tv_take_from_photo).setOnClick {
            listener(0)
            dismiss()
        }

        findViewById<View>(R.id.tv_take_from_gallery).setOnClick {
            listener(1)
            dismiss()
        }
    }

}
