/*
 * Sets a view's layout height to landHeight in landscape and to portHeight otherwise, both
 * converted from dp with dpToPx, each time onConfigureChanged runs.
 */
package org.lorsavan.screenadapt.adapt

import android.view.View
import org.lorsavan.screenadapt.dpToPx
import org.lorsavan.screenadapt.isLandscape

///
// View 高度的适配项。
///
class HeightAdjuster(view: View, private val portHeight: Int, private val landHeight: Int) : ScreenAdjuster(view) {
    override fun onConfigureChanged() {
        if (isLandscape()) {
            // Layout params stay null until the view gets them from a parent, so the write is
            // posted to run later. When params are present, it is done at once.
            if (mView.layoutParams == null) {
                mView.post {
                    mView.layoutParams.height = dpToPx(landHeight)
                    mView.requestLayout()
                }
            } else {
                mView.layoutParams.height = dpToPx(landHeight)
            }
        } else {
            if (mView.layoutParams == null) {
                mView.post {
                    mView.layoutParams.height = dpToPx(portHeight)
                    mView.requestLayout()
                }
            } else {
                mView.layoutParams.height = dpToPx(portHeight)
            }
        }
        mView.requestLayout()
    }
}
