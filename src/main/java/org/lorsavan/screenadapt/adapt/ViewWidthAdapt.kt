/*
 * Sets a view's width to one of two dp values, chosen by isLandscape() and converted with dpToPx,
 * as a ScreenAdjuster whose adapt() does the work.
 */
package org.lorsavan.screenadapt.adapt

import android.view.View
import org.lorsavan.screenadapt.dpToPx
import org.lorsavan.screenadapt.isLandscape

class ViewWidthAdapt(
    view: View,
    private val portWidth: Int,
    private val landWidth: Int
) : ScreenAdjuster(view) {
    override fun adapt() {
        if (isLandscape()) {
            if (mView.layoutParams == null) {
                // Layout params are not assigned yet, so set the width once the view has been laid out
                mView.post {
                    mView.layoutParams.width = dpToPx(landWidth)
                    mView.requestLayout()
                }
            } else {
                mView.layoutParams.width = dpToPx(landWidth)
            }
        } else {
            if (mView.layoutParams == null) {
                mView.post {
                    mView.layoutParams.width = dpToPx(portWidth)
                    mView.requestLayout()
                }
            } else {
                mView.layoutParams.width = dpToPx(portWidth)
            }
        }
        // Covers the direct assignments; a deferred write asks for layout again itself when its
        // posted block runs.
        mView.requestLayout()
    }
}
