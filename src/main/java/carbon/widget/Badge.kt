/*
 * A Label that defaults to the carbon_badgeStyle theme attribute and measures itself to be at
 * least as wide as it is tall. Its maximum size and margin setters hold no state of their own and
 * pass straight through to ViewSizeHelper and ViewMarginHelper with this view.
 */
package carbon.widget

import android.content.Context
import android.util.AttributeSet
import carbon.R
import org.zalrivan.morningdew.ext.ViewMarginHelper
import org.zalrivan.morningdew.ext.ViewSizeHelper

open class Badge : Label {
    /**
     * Only the one- and two-argument constructors force the badge style; the three-argument one
     * uses whatever defStyleAttr the caller passes.
     */
    constructor(context: Context) : super(context, null, R.attr.carbon_badgeStyle)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, R.attr.carbon_badgeStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width is raised to the height and never lowered: measured 12x20 becomes 20x20, while
        // 40x20 stays 40x20, so short text gives a square box.
        setMeasuredDimension(Math.max(measuredWidth, measuredHeight), measuredHeight)
    }

    /**
     * Reads and writes go to ViewSizeHelper, so the value lives wherever that helper keeps it, not
     * in a field here.
     */
    override var maximumWidth: Int
        @Deprecated("")
        get() = ViewSizeHelper.getMaximumWidth(this)
        @Deprecated("")
        set(maximumWidth) = ViewSizeHelper.setMaximumWidth(this, maximumWidth)

    override var maximumHeight: Int
        @Deprecated("")
        get() = ViewSizeHelper.getMaximumHeight(this)
        @Deprecated("")
        set(maximumHeight) = ViewSizeHelper.setMaximumHeight(this, maximumHeight)

    /**
     * Each margin setter hands this view and the value to the matching ViewMarginHelper call and
     * adds no logic of its own.
     */
    override fun setMargins(margin: Int) = ViewMarginHelper.setMargins(this, margin)


    override fun setMarginLeft(margin: Int) = ViewMarginHelper.setMarginLeft(this, margin)


    override fun setMarginTop(margin: Int) = ViewMarginHelper.setMarginTop(this, margin)


    override fun setMarginRight(margin: Int) = ViewMarginHelper.setMarginRight(this, margin)


    override fun setMarginBottom(margin: Int) = ViewMarginHelper.setMarginBottom(this, margin)


    override fun setMarginStart(margin: Int) = ViewMarginHelper.setMarginStart(this, margin)


    override fun setMarginEnd(margin: Int) = ViewMarginHelper.setMarginEnd(this, margin)


}
