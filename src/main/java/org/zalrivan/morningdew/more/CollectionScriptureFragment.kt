/*
 * Collection tab for saved scripture entries. It installs CollectionScriptureAdapter with its own
 * empty-text resource. On each fetch it binds the parent view model's scripture LiveData to
 * submitArticles. Views are cached in this class's own map, which is cleared when the view is
 * destroyed.
 */
package org.zalrivan.morningdew.more

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.more.adapter.CollectionScriptureAdapter

class CollectionScriptureFragment : BaseMyCollectionFragment() {

    var ownCachedViews = mutableMapOf<Int, View>()

    override fun findCachedView(viewId: Int): View? {
        val cachedView = ownCachedViews[viewId]
        return if (cachedView == null) {
            val view = view?.findViewById<View>(viewId)
            view?.let { ownCachedViews.put(viewId, it) }
            view
        } else {
            cachedView
        }
    }

    override fun onVisibleChanged(isVisible: Boolean) {
        super.onVisibleChanged(isVisible)

        if (isVisible) {
            // Removes the scripture observer when shown, so the emptied list stays empty until
            // fetchData subscribes again.
            getViewModel()?.getScriptureLiveData()?.removeObservers(this)
        }
    }

    override fun setupAdapter() {
        mAdapter = CollectionScriptureAdapter()
        (findCachedView(R.id.rv_list) as RecyclerView).adapter = mAdapter
        setEmptyText(2131886278)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    override fun clearCache() {
        ownCachedViews.clear()
    }

    override fun fetchData() {
        // Removing first leaves just one observer even if fetchData runs many times.
        getViewModel()?.getScriptureLiveData()?.removeObservers(this)
        getViewModel()?.getScriptureLiveData()?.observe(this) { t -> submitArticles(t) }
    }

}
