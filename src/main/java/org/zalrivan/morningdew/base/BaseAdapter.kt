/*
 * Adapts a list of items for RecyclerView, with an optional header row before them and an optional
 * footer row after them. All added header views share one LinearLayout and so form one row, and
 * the same holds for footers, so adapter positions run header (0 or 1 row), data items, footer (0
 * or 1 row). A data item's view type comes from getDefItemViewType and is used as an index into
 * getItemLayoutIds() to find its layout. Holders are built by reflection from the holder type
 * argument found on the subclass chain, falling back to a plain BaseViewHolder. Binding runs
 * convertItem, which by default calls convert, which by default calls bindItem.
 */
package org.zalrivan.morningdew.base

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

abstract class BaseAdapter<T, K : BaseViewHolder> : RecyclerView.Adapter<K>() {
    /**
     * Set in onCreateViewHolder before getItemView uses it; calling getItemView earlier throws on
     * the !! operator.
     */
    private var inflater: LayoutInflater? = null
    private var viewTypeLayouts: SparseIntArray? = null
    /**
     * Assigned in onAttachedToRecyclerView; reading it before the adapter is attached throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var context: Context
    var headerLayout: LinearLayout? = null
    private var footerLayout: LinearLayout? = null
    private var data: MutableList<T> = mutableListOf()

    protected lateinit var recyclerView: RecyclerView

    /**
     * The array index is the view type: for {a, b}, type 0 inflates a and type 1 inflates b.
     */
    protected abstract fun getItemLayoutIds(): IntArray

    /**
     * The binding hooks, tried in this order: convertItem, convert, bindItem; a subclass
     * overrides the one it uses.
     */
    protected open fun convertItem(helper: K, item: T, position: Int) {
        convert(helper, item, position)
    }

    open fun convert(helper: K, item: T, position: Int) {
        bindItem(helper, item, position)
    }

    open fun bindItem(helper: K, item: T, position: Int) {}

    /**
     * A non-static member (inner) class's constructor takes the enclosing instance first, so this
     * adapter is passed as that instance. Any reflection failure is printed and null is returned,
     * and the caller then falls back to a BaseViewHolder.
     */
    private fun createViewHolderInstance(clazz: Class<*>, viewroot: View?): K? {
        var constructor: Constructor<*>?
        try {
            if (clazz.isMemberClass && !Modifier.isStatic(clazz.modifiers)) {
                constructor = clazz.getDeclaredConstructor(clazz.declaringClass, View::class.java)
                constructor!!.isAccessible = true
                return constructor!!.newInstance(this, viewroot) as K
            } else {
                constructor = clazz.getDeclaredConstructor(View::class.java)
                constructor!!.isAccessible = true
                return constructor!!.newInstance(viewroot) as K
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Only the direct generic superclass of clazz is examined; the first type argument that is a
     * BaseViewHolder subclass, or a parameterized type whose raw type is one, wins. For
     * BaseAdapter<String, MyHolder>, String is skipped and MyHolder is returned.
     */
    private fun findViewHolderClass(clazz: Class<*>): Class<*>? {
        val genericSuperclass = clazz.genericSuperclass
        if (genericSuperclass is ParameterizedType) {
            val types = genericSuperclass.actualTypeArguments
            for (type in types) {
                if (type is Class<*> && BaseViewHolder::class.java.isAssignableFrom(type)) {
                    return type
                } else if (type is ParameterizedType) {
                    val rawType = type.rawType
                    if (rawType is Class<*> && BaseViewHolder::class.java.isAssignableFrom(rawType)) {
                        return rawType
                    }
                }
            }
        }
        return null
    }

    @JvmOverloads
    open fun addFooterView(footer: View, index: Int = -1, orientation: Int = LinearLayout.VERTICAL): BaseAdapter<T, K> {
        // The first call creates the LinearLayout and fixes its orientation; the orientation
        // argument is ignored on later calls.
        if (footerLayout == null) {
            footerLayout = LinearLayout(footer.context)
            if (orientation == LinearLayout.VERTICAL) {
                footerLayout!!.orientation = LinearLayout.VERTICAL
                footerLayout!!.layoutParams =
                        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                footerLayout!!.orientation = LinearLayout.HORIZONTAL
                footerLayout!!.layoutParams =
                        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        val childCount = footerLayout!!.childCount
        // An index below 0 (the default) or past the end appends: with 2 children, index 5 gives
        // position 2.
        val position = if (index < 0 || index > childCount) {
            childCount
        } else {
            index
        }
        footerLayout!!.addView(footer, position)
        // Only the first footer view adds a row; later ones go into the row that already exists.
        if (childCount == 0) notifyDataSetChanged()
        return this
    }

    @JvmOverloads
    open fun addHeaderView(header: View, index: Int = 0, orientation: Int = LinearLayout.VERTICAL): BaseAdapter<T, K> {
        if (headerLayout == null) {
            headerLayout = LinearLayout(header.context)
            if (orientation == LinearLayout.VERTICAL) {
                headerLayout!!.orientation = LinearLayout.VERTICAL
                headerLayout!!.layoutParams =
                        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                headerLayout!!.orientation = LinearLayout.HORIZONTAL
                headerLayout!!.layoutParams =
                        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        val childCount = headerLayout!!.childCount
        val position = if (index < 0 || index > childCount) {
            childCount
        } else {
            index
        }
        headerLayout!!.addView(header, position)
        // The first header view brings the header row at position 0 into the list; the whole list
        // is told, as the one header view can't have a second holder while the removed one leaves.
        if (childCount == 0) notifyDataSetChanged()
        return this
    }

    open fun clearData() {
        // No notify is sent, so the RecyclerView shows the old rows until something else notifies
        // it.
        data = mutableListOf()
    }

    open fun removeAllHeaderViews(): Unit? {
        val hadHeader = getHasHeaderView()
        // Returns null when no header layout was ever created; it notifies only if a header row
        // existed, as the row count then drops from 1 to 0.
        return headerLayout?.removeAllViews().also { if (hadHeader) notifyDataSetChanged() }
    }

    open fun createBaseViewHolder(view: View?): K {
        var holder: K? = null
        var temp: Class<*>? = javaClass
        var z: Class<*>? = null
        // Walks from the runtime class up through its superclasses until one names a holder type
        // in its generic superclass.
        while (z == null && null != temp) {
            z = findViewHolderClass(temp)
            temp = temp.superclass
        }
        // 泛型擦除会导致z为null
        holder = if (z == null) {
            // view!! throws if no view is given; the header and footer layouts are only passed
            // here once they have children.
            BaseViewHolder(view!!) as K
        } else createViewHolderInstance(z, view)
        return holder ?: BaseViewHolder(view!!) as K
    }

    open fun getData(): List<T> = data

    /**
     * get the real data's count
     */
    fun getDataCount(): Int {
        // Equals data.size: for 5 items plus a header and a footer, 7 − 1 − 1 gives 5.
        return itemCount - getHeaderLayoutCount() - getFooterLayoutCount()
    }

    fun getFooterLayoutCount(): Int {
        var count = 0
        // The count is 0 or 1 however many footer views are added, as they all sit in one row.
        if (footerLayout != null && footerLayout!!.childCount > 0) {
            count = 1
        }
        return count
    }

    open fun getHeaderView(index: Int): View? {
        if (headerLayout != null && index > -1) {
            if (index < headerLayout!!.childCount) {
                return headerLayout!!.getChildAt(index)
            }
        }
        return null
    }

    fun getHeaderLayoutCount(): Int {
        var count = 0
        if (headerLayout != null && headerLayout!!.childCount > 0) {
            count = 1
        }
        return count
    }

    /**
     * pos is an index into data, not an adapter position; subtract getHeaderLayoutCount() from an
     * adapter position first.
     */
    open fun getItem(pos: Int): T = data[pos]

    open fun setData(data: List<T>?): Unit {
        // The caller's list object itself is stored, not a copy, and null becomes an empty list.
        this.data = (data ?: ArrayList()) as MutableList<T>
        notifyDataSetChanged()
    }

    open fun getDefItemViewType(position: Int): Int = 0

    override fun getItemCount(): Int {
        return data.size + getHeaderLayoutCount() + getFooterLayoutCount()
    }

    override fun getItemViewType(position: Int): Int {
        val numHeaders = getHeaderLayoutCount()
        // With a header, 3 items and a footer: position 0 is HEADER_VIEW, 1 to 3 give
        // getDefItemViewType(0 to 2), and 4 is FOOTER_VIEW.
        return if (position < numHeaders) {
            HEADER_VIEW
        } else {
            val adjPosition = position - numHeaders
            val adapterCount = getDataCount()
            if (adjPosition < adapterCount) {
                getDefItemViewType(adjPosition)
            } else if (getFooterLayoutCount() == 1) {
                FOOTER_VIEW
            } else {
                0
            }
        }
    }

    open fun getItemView(layoutResId: Int, parent: ViewGroup): View {
        return inflater!!.inflate(layoutResId, parent, false)
    }

    open fun getLayoutId(viewType: Int): Int {
        // The map is built once, so later changes in what getItemLayoutIds() returns are not seen.
        if (viewTypeLayouts == null) {
            viewTypeLayouts = SparseIntArray()
            val layoutIds = getItemLayoutIds()
            for (i in layoutIds.indices) {
                viewTypeLayouts!!.append(i, layoutIds[i])
            }
        }
        // An unmapped view type gives -1.
        return viewTypeLayouts!!.get(viewType, -1)
    }

    open fun getHasHeaderView(): Boolean {
        var count = 0
        if (headerLayout != null && headerLayout!!.childCount > 0) {
            count = 1
        }
        return count == 1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        context = recyclerView.context
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        val viewType = holder.getItemViewType()
        // Header and footer rows hold prebuilt views and get no binding.
        if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) {
            return
        }
        // A data item's index is its adapter position minus the header row, if there is one.
        val adjPosition = position - getHeaderLayoutCount()
        convertItem(holder, data[adjPosition], adjPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        // A -1 view type gets a holder around an empty View; getItemViewType only yields -1 if
        // getDefItemViewType returns it.
        if (viewType == invalidViewType) {
            return BaseViewHolder(View(parent.context)) as K
        }
        inflater = LayoutInflater.from(parent.context)

        val baseViewHolder = when (viewType) {
            HEADER_VIEW -> createBaseViewHolder(headerLayout)
            FOOTER_VIEW -> createBaseViewHolder(footerLayout)
            else -> {
                createBaseViewHolder(getItemView(getLayoutId(viewType), parent))
            }
        }
        baseViewHolder.bindAdapter(this)
        return baseViewHolder
    }

    companion object {
        /**
         * getDefItemViewType must not return these values, or a data item would be created from
         * the header or footer layout and skipped when binding.
         */
        const val HEADER_VIEW = 0X00001000
        const val FOOTER_VIEW = 0X00002000
        private const val invalidViewType = -1
    }
}
