/*
 * Process-wide mutable holder for the launched plan's index, id, drawable and scroll values.
 */
package app.plan.transition

import android.graphics.drawable.Drawable

object SharedTransitionState {
    var drawable: Drawable? = null
    var planId: String? = null
    var planIndex: Int = 0
    var savedScrollPosition: Int = 0
    var savedOffset: Int = 0
}
