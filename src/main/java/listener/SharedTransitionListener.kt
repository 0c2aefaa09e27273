/*
 * A base class for transition listeners: all five TransitionListener callbacks are empty, so
 * subclasses override only the events they need.
 */
package listener

import android.transition.Transition

/**
 * A transition listener whose callbacks do nothing unless overridden.
 */
abstract class SharedTransitionListener : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionEnd(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
