/*
 * ActivityBinder tracks the last bound instance of each @BindActivity class in a map of weak
 * references keyed by its exact runtime class. When the activity is a LifecycleOwner, bind also
 * adds an observer that drops the entry on destroy. get reads the entry back, cast to the
 * requested class.
 */
package binder

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * Keeps, for each activity class marked with @BindActivity, the instance that bound itself last,
 * until that instance is destroyed.
 */
object ActivityBinder {
    private val bound = mutableMapOf<Class<*>, WeakReference<Activity>>()

    @JvmStatic
    fun bind(activity: Activity) {
        val type = activity.javaClass
        if (!type.isAnnotationPresent(BindActivity::class.java)) return
        bound[type] = WeakReference(activity)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    // The entry is removed only if it still holds this activity, so a newer
                    // instance of the same class bound since then is kept.
                    if (bound[type]?.get() === activity) bound.remove(type)
                }
            }
        })
    }

    /**
     * The lookup uses the exact class, so an instance of a subclass is found only under its own
     * class.
     */
    @JvmStatic
    fun <T : Activity> get(type: Class<T>): T? = type.cast(bound[type]?.get())
}
