package org.zalrivan.morningdew.app

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.zalrivan.morningdew.R

/**
 * Keeps the main tabs in one container: each tab's fragment is created the first time it is shown
 * and then only hidden and shown again, so a tab keeps its state while another one is in front.
 * The index of a tab is the order of its addFragment call.
 */
class FragmentSwitcher(
    private val activity: FragmentActivity,
    @IdRes private val containerId: Int = R.id.fragment_container
) {
    private val fragmentClasses = mutableListOf<Class<out Fragment>>()

    var currentIndex = 0
        private set

    val currentFragment: Fragment?
        get() = getFragmentAt(currentIndex)

    fun addFragment(fragmentClass: Class<out Fragment>) {
        fragmentClasses.add(fragmentClass)
    }

    /** The tab's fragment, or null while it has never been shown. */
    fun getFragmentAt(index: Int): Fragment? =
        activity.supportFragmentManager.findFragmentByTag(tagOf(index))

    fun showFragment(index: Int) {
        switchFragment(index, true)
    }

    /**
     * Brings the tab at index to the front and hides the others; animate fades between them.
     */
    fun switchFragment(index: Int, animate: Boolean) {
        if (index !in fragmentClasses.indices) return
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        fragmentClasses.indices.forEach { i ->
            val fragment = getFragmentAt(i)
            if (i != index && fragment != null && !fragment.isHidden) {
                transaction.hide(fragment)
                // tab fragments follow their visibility through the hint (PlanFragment syncs plans, MoreFragment)
                fragment.userVisibleHint = false
            }
        }
        val target = getFragmentAt(index)
        if (target == null) {
            val fragment = fragmentManager.fragmentFactory.instantiate(activity.classLoader, fragmentClasses[index].name)
            transaction.add(containerId, fragment, tagOf(index))
        } else {
            transaction.show(target)
            target.userVisibleHint = true
        }
        currentIndex = index
        transaction.commitAllowingStateLoss()
    }

    private fun tagOf(index: Int) = "tab_$index"
}
