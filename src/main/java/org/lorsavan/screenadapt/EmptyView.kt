/*
 * A blank view that ties an activity's ScreenAdapt to configuration changes. When the system
 * reports a new configuration, it looks up the activity's ScreenAdapt in the shared map and calls
 * refreshAll. When the view leaves its window, it removes that activity's entry from the map.
 */
package org.lorsavan.screenadapt

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import org.lorsavan.screenadapt.adapt.ScreenAdapt

@Suppress("NAME_SHADOWING")
class EmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    init {
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                // Removing the listener first makes this cleanup run at most once.
                removeOnAttachStateChangeListener(this)
                val activity = this@EmptyView.getActivity()
                getScreenAdaptMap().remove(activity)
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val activity = getActivity()
        val screenAdapt: ScreenAdapt? = getScreenAdaptMap()[activity]
        screenAdapt?.refreshAll()
    }
}
