/*
 * A FrameLayout that fills itself from the carbon_expansionpanel_header layout as soon as it is
 * built. Maximum size and margin calls are forwarded to ViewSizeHelper and ViewMarginHelper, as in
 * the sibling panel classes.
 */
package carbon.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import carbon.R
import org.zalrivan.morningdew.ext.ViewMarginHelper
import org.zalrivan.morningdew.ext.ViewSizeHelper

open class ExpansionPanel_Header : FrameLayout {

    /**
     * Every constructor runs the same inflate after super; passing this as the root attaches the
     * inflated views as children, so the header already has content before any caller touches it.
     */
    constructor(context: Context) : super(context) {
        View.inflate(this.context, R.layout.carbon_expansionpanel_header, this)
    }

    /**
     * Inflation happens after the superclass has applied attrs, so any layout that reads
     * attributes sees them already set.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(this.context, R.layout.carbon_expansionpanel_header, this)
    }

    /**
     * Any change to the header layout must go in all three constructors, since each one inflates
     * separately.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(this.context, R.layout.carbon_expansionpanel_header, this)
    }

    /**
     * Size and margin members below carry no state; they only call the helpers with this view.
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

    override fun setMargins(margin: Int) = ViewMarginHelper.setMargins(this, margin)


    override fun setMarginLeft(margin: Int) = ViewMarginHelper.setMarginLeft(this, margin)


    override fun setMarginTop(margin: Int) = ViewMarginHelper.setMarginTop(this, margin)


    override fun setMarginRight(margin: Int) = ViewMarginHelper.setMarginRight(this, margin)


    override fun setMarginBottom(margin: Int) = ViewMarginHelper.setMarginBottom(this, margin)


    override fun setMarginStart(margin: Int) = ViewMarginHelper.setMarginStart(this, margin)


    override fun setMarginEnd(margin: Int) = ViewMarginHelper.setMarginEnd(this, margin)


}
