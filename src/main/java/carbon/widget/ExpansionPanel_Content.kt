/*
 * A plain LinearLayout subclass with no layout logic of its own. Maximum width and height are read
 * and written through ViewSizeHelper, and each margin setter forwards to ViewMarginHelper.
 */
package carbon.widget

import android.content.Context
import android.util.AttributeSet
import org.zalrivan.morningdew.ext.ViewMarginHelper
import org.zalrivan.morningdew.ext.ViewSizeHelper

open class ExpansionPanel_Content : LinearLayout {

    /**
     * Constructors pass their arguments to LinearLayout unchanged; no default style attribute is
     * supplied here.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * No backing field: the getter and setter both delegate to ViewSizeHelper with this view.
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
     * The margin overrides from here down are one-line delegations, so any margin behaviour change
     * belongs in ViewMarginHelper.
     */
    override fun setMargins(margin: Int) = ViewMarginHelper.setMargins(this, margin)


    override fun setMarginLeft(margin: Int) = ViewMarginHelper.setMarginLeft(this, margin)


    override fun setMarginTop(margin: Int) = ViewMarginHelper.setMarginTop(this, margin)


    override fun setMarginRight(margin: Int) = ViewMarginHelper.setMarginRight(this, margin)


    override fun setMarginBottom(margin: Int) = ViewMarginHelper.setMarginBottom(this, margin)


    override fun setMarginStart(margin: Int) = ViewMarginHelper.setMarginStart(this, margin)


    override fun setMarginEnd(margin: Int) = ViewMarginHelper.setMarginEnd(this, margin)


}
