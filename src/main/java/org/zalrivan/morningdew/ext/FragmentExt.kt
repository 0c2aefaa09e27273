package org.zalrivan.morningdew.ext

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows [fragment] over the whole content of this activity; with [addToBackStack] Back returns
 * to what was there.
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
    val transaction = supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, fragment)
    if (addToBackStack) {
        transaction.addToBackStack(null)
    }
    transaction.commitAllowingStateLoss()
}

/**
 * replaceFragment, when this context is a FragmentActivity; otherwise nothing happens.
 */
fun Context.replaceFragmentIfActivity(fragment: Fragment, backStack: Boolean = true) {
    (this as? FragmentActivity)?.replaceFragment(fragment, backStack)
}

@JvmName("replaceFragmentIfActivityOf")
fun replaceFragmentIfActivity(context: Context?, fragment: Fragment, backStack: Boolean = true) {
    context?.replaceFragmentIfActivity(fragment, backStack)
}

/**
 * Puts [fragment] into the container [containerId] of this activity (e.g. a pad pane), when this
 * context is a FragmentActivity; [animate] fades it in.
 */
fun Context.replaceFragmentIfActivity(fragment: Fragment, containerId: Int, backStack: Boolean, animate: Boolean) {
    val activity = this as? FragmentActivity ?: return
    val transaction = activity.supportFragmentManager.beginTransaction()
    if (animate) {
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
    }
    transaction.replace(containerId, fragment)
    if (backStack) {
        transaction.addToBackStack(null)
    }
    transaction.commitAllowingStateLoss()
}

/**
 * Removes [fragment], when this context is a FragmentActivity.
 */
fun Context.removeFragmentIfActivity(fragment: Fragment) {
    (this as? FragmentActivity)?.supportFragmentManager?.beginTransaction()
        ?.remove(fragment)
        ?.commitAllowingStateLoss()
}
