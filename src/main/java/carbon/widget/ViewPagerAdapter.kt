/*
 * A PagerAdapter over an array of Page entries. The page count comes from that array. destroyItem
 * removes the key object from the container as a View, and isViewFromObject matches by identity,
 * so each page's key object is expected to be its view.
 */
package carbon.widget

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ViewPagerAdapter : PagerAdapter() {
    private lateinit var pages: Array<Page>

    override fun getCount(): Int {
        return pages.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val page = pages[position]
        // Page carries no title
        throw NullPointerException()
    }

    /**
     * The cast assumes the key object is the page view itself, matching the identity check in
     * isViewFromObject.
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val viewPager = container as ViewPager
        val page = pages[position]
        // Page carries no view
        throw NullPointerException()
    }

    /**
     * Identity (===), not equals, decides which child belongs to which page.
     */
    override fun isViewFromObject(view: View, pageObject: Any): Boolean {
        return view === pageObject
    }

    class Page
}
