/*
 * Records layout adaptation values declared on views in item layouts and replays them onto
 * RecyclerView holders. A Factory2 installed at construction reads the adapt attributes of every
 * inflated view that has an android:id, parses them into integers and stores them in adaptMap
 * under "id-attribute" keys, while leaving view creation to the normal inflater. applyAdapt later
 * walks that map, finds each recorded view by id inside a holder's item view and hands the stored
 * numbers to the matching adjuster. Both steps do nothing unless isSmallestWidthReached() is true,
 * and applyAdapt has work only after layouts were inflated through this instance. Subclasses can
 * observe both steps through onViewAttrsParsed and onAdaptApplied.
 */
package org.lorsavan.screenadapt.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.LayoutInflaterCompat
import androidx.recyclerview.widget.RecyclerView
import org.lorsavan.screenadapt.isSmallestWidthReached
import org.lorsavan.screenadapt.adapt.HalfScreenEndAdjuster
import org.lorsavan.screenadapt.adapt.HalfScreenStartAdjuster
import org.lorsavan.screenadapt.adapt.MarginAdjuster
import org.lorsavan.screenadapt.adapt.MarginBottomAdjuster
import org.lorsavan.screenadapt.adapt.MarginTopAdjuster
import org.lorsavan.screenadapt.adapt.PaddingAdjuster
import org.lorsavan.screenadapt.adapt.PaddingBottomAdjuster
import org.lorsavan.screenadapt.adapt.PaddingTopAdjuster
import org.lorsavan.screenadapt.adapt.SpanCountAdjuster

open class ScreenAdaptLayoutInflater(original: LayoutInflater?, newContext: Context) :
    LayoutInflater(original, newContext) {

    /**
     * Namespace the adapt attributes are read from; the names below are local names within it and
     * also form the suffix of each adaptMap key.
     */
    private val namespace = "http://schemas.android.com/adapt/item"
    private val marginAttr = "margin"
    private val marginTopAttr = "marginTop"
    private val marginBottomAttr = "marginBottom"
    private val paddingAttr = "padding"
    private val paddingTopAttr = "paddingTop"
    private val paddingBottomAttr = "paddingBottom"
    private val spanCountAttr = "spanCount"
    private val equalWidthPaddingAttr = "equal_width_padding"
    private val equalWidthMarginAttr = "equal_width_margin"

    /**
     * Keys are "<view id>-<attribute name>". Values hold two ints parsed from an "a_b" attribute,
     * or one int for the two equal-width attributes. Only the first value parsed for a key is
     * kept.
     */
    val adaptMap: MutableMap<String, Array<Int>> by lazy {
        mutableMapOf()
    }

    /**
     * Returning this subclass means cloned inflaters also install the recording factory, but each
     * clone is a new instance with its own adaptMap, so values it records are not visible here.
     */
    override fun cloneInContext(newContext: Context): LayoutInflater {
        return ScreenAdaptLayoutInflater(this, newContext)
    }

    /**
     * Runs over every recorded entry for each holder, so the cost grows with the number of
     * recorded keys, not with the views in this item.
     */
    fun applyAdapt(holder: RecyclerView.ViewHolder) {
        if (!isSmallestWidthReached()) return

        val view = holder.itemView
        for (entry in adaptMap) {
            // 例如 key 为 id-margin，拆分后为 [id, margin]
            val keys = entry.key.split("-")
            // The id is parsed back from the key; findViewById returns null when this item has no
            // such view, and the entry is then skipped.
            val adaptView = view.findViewById<View>(keys[0].toInt())
            if (adaptView != null) {
                // There is no else branch, so an unrecognised suffix changes nothing but still
                // reaches onAdaptApplied.
                when (keys[1]) {
                    marginAttr -> MarginAdjuster(adaptView, entry.value[0], entry.value[1]).adapt()
                    marginTopAttr -> MarginTopAdjuster(adaptView, entry.value[0], entry.value[1]).adapt()
                    marginBottomAttr -> MarginBottomAdjuster(
                        adaptView,
                        entry.value[0],
                        entry.value[1]
                    ).adapt()
                    paddingAttr -> PaddingAdjuster(adaptView, entry.value[0], entry.value[1]).adapt()
                    paddingTopAttr -> PaddingTopAdjuster(
                        adaptView,
                        entry.value[0],
                        entry.value[1]
                    ).adapt()
                    paddingBottomAttr -> PaddingBottomAdjuster(
                        adaptView,
                        entry.value[0],
                        entry.value[1]
                    ).adapt()
                    spanCountAttr -> SpanCountAdjuster(
                        adaptView,
                        entry.value[0],
                        entry.value[1]
                    ).adapt()
                    // The equal-width entries were stored with a single value, so only index 0
                    // exists and is passed.
                    equalWidthPaddingAttr -> HalfScreenEndAdjuster(
                        adaptView,
                        entry.value[0]
                    ).adapt()
                    equalWidthMarginAttr -> HalfScreenStartAdjuster(
                        adaptView,
                        entry.value[0]
                    ).adapt()
                }
                // Called for every entry whose view was found, whichever branch matched.
                onAdaptApplied(keys, adaptView, entry)
            }
        }
    }

    /**
     * Called once per parsed view that has an id, even when it carries none of the adapt
     * attributes.
     */
    open fun onViewAttrsParsed(
        parent: View?,
        name: String?,
        id: Int, context: Context, attrs: AttributeSet
    ) {

    }

    open fun onAdaptApplied(
        keys: List<String>,
        view: View,
        adaptAttrs: MutableMap.MutableEntry<String, Array<Int>>
    ) {

    }

    // 解析带 id 的 View 上的适配属性，按 "id-属性名" 记录
    init {
        // Both onCreateView overloads return null, so the inflater falls back to creating the view
        // itself; the factory only reads the attributes.
        LayoutInflaterCompat.setFactory2(this, object : Factory2 {
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
                return null
            }

            override fun onCreateView(
                parent: View?, name: String, context: Context, attrs: AttributeSet
            ): View? {
                // Below the smallest-width threshold nothing is recorded, which leaves applyAdapt
                // with nothing to do.
                if (!isSmallestWidthReached()) return null

                // In compiled layouts a reference attribute reads back as "@" followed by the
                // decimal resource id, so stripping "@" and calling toInt yields the id.
                val idStr =
                    attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id")

                // Views without an id are skipped because applyAdapt could not find them again
                // with findViewById.
                if (!idStr.isNullOrEmpty()) {
                    val id = idStr.replace("@", "").toInt()
                    val margin = attrs.getAttributeValue(namespace, marginAttr)
                    val marginTop = attrs.getAttributeValue(namespace, marginTopAttr)
                    val marginBottom = attrs.getAttributeValue(namespace, marginBottomAttr)
                    val padding = attrs.getAttributeValue(namespace, paddingAttr)
                    val paddingTop = attrs.getAttributeValue(namespace, paddingTopAttr)
                    val paddingBottom = attrs.getAttributeValue(namespace, paddingBottomAttr)
                    val spanCount = attrs.getAttributeValue(namespace, spanCountAttr)
                    val equalWidthPadding = attrs.getAttributeValue(namespace, equalWidthPaddingAttr)
                    val equalWidthMargin = attrs.getAttributeValue(namespace, equalWidthMarginAttr)

                    if (!margin.isNullOrEmpty()) {
                        val key = "$id-$marginAttr"
                        // Items are inflated repeatedly, so the presence check keeps the first
                        // parse and skips the split on later inflations. For example,
                        // margin="16_32" is stored as [16, 32].
                        if (adaptMap[key] == null) {
                            val list = margin.split("_")
                            adaptMap[key] = arrayOf(list[0].toInt(), list[1].toInt())
                        }
                    }
                    if (!marginTop.isNullOrEmpty()) {
                        val key = "$id-$marginTopAttr"
                        if (adaptMap[key] == null) {
                            val list = marginTop.split("_")
                            adaptMap[key] = arrayOf(list[0].toInt(), list[1].toInt())
                        }
                    }
                    if (!marginBottom.isNullOrEmpty()) {
                        val key = "$id-$marginBottomAttr"
                        if (adaptMap[key] == null) {
                            val list = marginBottom.split("_")
                            adaptMap[key] = arrayOf(list[0].toInt(), list[1].toInt())
                        }
                    }
                    if (!padding.isNullOrEmpty()) {
                        val key = "$id-$paddingAttr"
                        if (adaptMap[key] == null) {
                            val list = padding.split("_")
                            adaptMap[key] = arrayOf(list[0].toInt(), list[1].toInt())
                        }
                    }
                    if (!paddingTop.isNullOrEmpty()) {
                        val key = "$id-$paddingTopAttr"
                        if (adaptMap[key] == null) {
                            val list = paddingTop.split("_")
                            adaptMap[key] = arrayOf(list[0].toInt(), list[1].toInt())
                        }
                    }
                    if (!paddingBottom.isNullOrEmpty()) {
                        val key = "$id-$paddingBottomAttr"
                        if (adaptMap[key] == null) {
                            val list = paddingBottom.split("_")
                            adaptMap[key] = arrayOf(list[0].toInt(), list[1].toInt())
                        }
                    }
                    if (!spanCount.isNullOrEmpty()) {
                        val key = "$id-$spanCountAttr"
                        if (adaptMap[key] == null) {
                            val list = spanCount.split("_")
                            adaptMap[key] = arrayOf(list[0].toInt(), list[1].toInt())
                        }
                    }
                    if (!equalWidthPadding.isNullOrEmpty()) {
                        val key = "$id-$equalWidthPaddingAttr"
                        if (adaptMap[key] == null) {
                            // No split here: the whole attribute must be one integer.
                            adaptMap[key] = arrayOf(equalWidthPadding.toInt())
                        }
                    }
                    if (!equalWidthMargin.isNullOrEmpty()) {
                        val key = "$id-$equalWidthMarginAttr"
                        if (adaptMap[key] == null) {
                            adaptMap[key] = arrayOf(equalWidthMargin.toInt())
                        }
                    }

                    // Runs after all adapt attributes of this view have been stored, so the
                    // subclass sees the updated map.
                    onViewAttrsParsed(parent, name, id, context, attrs)
                }
                return null
            }
        })
    }

    companion object {
        /**
         * Wraps the context's default inflater, so inflation with the same context goes through
         * the recording factory.
         */
        fun create(context: Context): ScreenAdaptLayoutInflater {
            return ScreenAdaptLayoutInflater(LayoutInflater.from(context), context)
        }
    }
}
