/*
 * A ViewPump interceptor that lets layouts size views through custom attributes in the adapt
 * namespace. After each inflation it reads those attributes and hands each one present to the
 * activity's ScreenAdapt. It does so only when isSmallestWidthReached is true, the inflation
 * produced a view with attributes, and the context resolves to an activity. Most values are two
 * integers joined by "_"; the equal-width ones are a single integer. Constructing an instance
 * writes ScreenConfig.smallestWidth and clears ScreenConfig.enabled.
 */
package org.lorsavan.screenadapt

import androidx.recyclerview.widget.RecyclerView
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * Defaults to the current ScreenConfig.smallestWidth, so a no-argument instance writes that value
 * back unchanged.
 */
class ScreenAdaptInterceptor(
    padSideDp: Int = ScreenConfig.smallestWidth
) : Interceptor {

    /**
     * Layouts must bind a prefix to this namespace, for example adapt, and write
     * adapt:margin="16_8"; attributes under any other namespace are not read.
     */
    private val namespace = "http://schemas.android.com/adapt"
    private val widthAttr = "width"
    private val heightAttr = "height"
    private val paddingAttr = "padding"
    private val paddingStartAttr = "paddingStart"
    private val paddingEndAttr = "paddingEnd"
    private val marginAttr = "margin"
    private val marginStartAttr = "marginStart"
    private val marginEndAttr = "marginEnd"
    private val spanCountAttr = "spanCount"
    private val equalWidthPaddingAttr = "equal_width_padding"
    private val equalWidthMarginAttr = "equal_width_margin"


    init {
        ScreenConfig.apply {
            enabled = false
            smallestWidth = padSideDp
        }
    }

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // The chain runs first so the inflated view exists before it is adjusted.
        val response = chain.proceed(chain.request())

        if (isSmallestWidthReached() && response.view != null && response.attrs != null) {
            // Views inflated outside an activity context are returned untouched.
            val activity = response.context.getActivity() ?: return response
            val attributes = response.attrs!!
            val margin = attributes.getAttributeValue(namespace, marginAttr)
            val padding = attributes.getAttributeValue(namespace, paddingAttr)
            val spanCount = attributes.getAttributeValue(namespace, spanCountAttr)
            val equalWidthPadding = attributes.getAttributeValue(namespace, equalWidthPaddingAttr)
            val equalWidthMargin = attributes.getAttributeValue(namespace, equalWidthMarginAttr)
            val width = attributes.getAttributeValue(namespace, widthAttr)
            val height = attributes.getAttributeValue(namespace, heightAttr)
            val marginStart = attributes.getAttributeValue(namespace, marginStartAttr)
            val marginEnd = attributes.getAttributeValue(namespace, marginEndAttr)
            val paddingStart = attributes.getAttributeValue(namespace, paddingStartAttr)
            val paddingEnd = attributes.getAttributeValue(namespace, paddingEndAttr)

            // The screen adapt is used only if at least one attribute carries a value.
            if (!margin.isNullOrEmpty() ||
                !padding.isNullOrEmpty() ||
                !spanCount.isNullOrEmpty() ||
                !equalWidthPadding.isNullOrEmpty() ||
                !equalWidthMargin.isNullOrEmpty() ||
                !width.isNullOrBlank() ||
                !height.isNullOrBlank() ||
                !marginStart.isNullOrBlank() ||
                !marginEnd.isNullOrBlank() ||
                !paddingStart.isNullOrBlank() ||
                !paddingEnd.isNullOrBlank()
            ) {
                // Values are parsed with split and toInt, so each part must be a plain integer; a
                // malformed or one-part value throws here during inflation.
                activity.getScreenAdapt().let { adapt ->
                    if (!margin.isNullOrEmpty()) {
                        // Example: "16_8" gives 16 and 8; any parts after the second are ignored.
                        val (leftRight, topBottom) = margin.split("_")
                        adapt.adaptMargins(response.view, leftRight.toInt(), topBottom.toInt())
                    }
                    if (!padding.isNullOrEmpty()) {
                        val (leftRight, topBottom) = padding.split("_")
                        adapt.adaptPaddings(response.view, leftRight.toInt(), topBottom.toInt())
                    }
                    // spanCount applies only to a RecyclerView: "3_12" passes span count 3 and 12
                    // as marginPx. On other views it is skipped.
                    if (response.view is RecyclerView && !spanCount.isNullOrEmpty()) {
                        val (basicSpanCount, marginPx) = spanCount.split("_")
                        adapt.adaptSpanCount(
                            response.view as RecyclerView,
                            basicSpanCount.toInt(),
                            marginPx.toInt()
                        )
                    }
                    // equal_width_padding maps to adaptHalfScreenEnd and equal_width_margin to
                    // adaptHalfScreenStart, each with one integer.
                    if (!equalWidthPadding.isNullOrEmpty()) {
                        adapt.adaptHalfScreenEnd(response.view, equalWidthPadding.toInt())
                    }
                    if (!equalWidthMargin.isNullOrEmpty()) {
                        adapt.adaptHalfScreenStart(response.view, equalWidthMargin.toInt())
                    }
                    // From here on, the two parts are passed in order as the first and second
                    // arguments; the leftRight and topBottom names are reused only for that.
                    if (width != null) {
                        val (leftRight, topBottom) = width.split("_")
                        adapt.adaptWidth(response.view, leftRight.toInt(), topBottom.toInt())
                    }
                    if (height != null) {
                        val (leftRight, topBottom) = height.split("_")
                        adapt.adaptHeight(response.view, leftRight.toInt(), topBottom.toInt())
                    }
                    if (marginStart != null) {
                        val (leftRight, topBottom) = marginStart.split("_")
                        adapt.marginStart(response.view!!, leftRight.toInt(), topBottom.toInt())
                    }
                    if (marginEnd != null) {
                        val (leftRight, topBottom) = marginEnd.split("_")
                        adapt.marginEnd(response.view!!, leftRight.toInt(), topBottom.toInt())
                    }
                    if (paddingStart != null) {
                        val (leftRight, topBottom) = paddingStart.split("_")
                        adapt.adaptPaddingStart(response.view!!, leftRight.toInt(), topBottom.toInt())
                    }
                    if (paddingEnd != null) {
                        val (leftRight, topBottom) = paddingEnd.split("_")
                        adapt.adaptPaddingEnd(response.view!!, leftRight.toInt(), topBottom.toInt())
                    }
                }
            }
        }
        // The response is always returned, with its view possibly adjusted in place.
        return response
    }
}
