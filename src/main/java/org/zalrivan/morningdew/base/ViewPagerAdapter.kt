/*
 * Feeds a pager from two parallel lists, fragments and titles, where the same index gives a page's
 * fragment and its title.
 */
package org.zalrivan.morningdew.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    override fun getCount() = fragments.size
    override fun getItemPosition(obj: Any): Int = super.getItemPosition(obj)
    override fun getPageTitle(position: Int): CharSequence? = titles[position]
    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * Appending to both lists together keeps them index-aligned; titles default to empty.
     */
    fun addFragment(fragment: Fragment, title: String = "") {
        fragments.add(fragment)
        titles.add(title)
    }

    fun getFragments(): ArrayList<Fragment> {
        return fragments
    }
}
