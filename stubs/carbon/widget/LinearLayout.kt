// Stand-in for Carbon's carbon.widget.LinearLayout (tk.zielony:carbon, not served): a plain LinearLayout with a maximum
// size (applied when measuring) and per-side margin setters.
package carbon.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays out and draws as a plain LinearLayout, apart from the maximum size, so none of Carbon's
 * extras such as elevation shadows, ripples or rounded corners are drawn here.
 */
open class LinearLayout : android.widget.LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var maxWidthValue = Int.MAX_VALUE
    private var maxHeightValue = Int.MAX_VALUE

    open var maximumWidth: Int
        get() = maxWidthValue
        set(value) {
            maxWidthValue = value
            requestLayout()
        }

    open var maximumHeight: Int
        get() = maxHeightValue
        set(value) {
            maxHeightValue = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (measuredWidth > maximumWidth || measuredHeight > maximumHeight) {
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(Math.min(measuredWidth, maximumWidth), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.min(measuredHeight, maximumHeight), MeasureSpec.EXACTLY)
            )
        }
    }

    private fun updateMargins(block: (ViewGroup.MarginLayoutParams) -> Unit) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        block(params)
        layoutParams = params
    }

    open fun setMargins(margin: Int) = updateMargins { it.setMargins(margin, margin, margin, margin) }

    open fun setMarginLeft(margin: Int) = updateMargins { it.leftMargin = margin }

    open fun setMarginTop(margin: Int) = updateMargins { it.topMargin = margin }

    open fun setMarginRight(margin: Int) = updateMargins { it.rightMargin = margin }

    open fun setMarginBottom(margin: Int) = updateMargins { it.bottomMargin = margin }

    open fun setMarginStart(margin: Int) = updateMargins { it.marginStart = margin }

    open fun setMarginEnd(margin: Int) = updateMargins { it.marginEnd = margin }
}
