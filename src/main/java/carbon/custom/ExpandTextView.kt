/*
 * A text view that copies every text passed to setText into oriText and ignores scrollTo calls. On
 * construction it saves the auto-link mask and then clears it. Its other public fields hold
 * listeners, line limits, an animation flag and an expand state.
 */
package carbon.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

open class ExpandTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {

    var changeListener: ((expand: Int) -> Unit)? = null

    /**
     * This runs after the superclass constructor has already routed any XML text through setText,
     * so it reads back the same current text.
     */
    var oriText: CharSequence? = text

    // Scrolling is disabled
    override fun scrollTo(x: Int, y: Int) {
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        // Stores the text as the caller gave it, before the superclass takes it.
        oriText = text
        super.setText(text, type)
    }

    private var originalAutoLinkMask = 0

    private fun getStatusBarHeight(): Int {
        val resources = context.resources
        // Looks up the platform's own status bar height dimension by name at runtime; the result
        // is in pixels.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    private var animDuration: Long = 200

    var starExpandAnimListener: (() -> Unit)? = null

    var animEndListener: (() -> Unit)? = null

    var animating = false

    var maxLimitLines = Int.MAX_VALUE
    /**
     * This is read once, after the superclass has applied XML attributes, so later changes to
     * maxLines do not update it.
     */
    var limitLines = maxLines

    /**
     * Text set after this point is not auto-linked, while originalAutoLinkMask keeps the mask that
     * came from XML or the style.
     */
    init {
        originalAutoLinkMask = autoLinkMask
        autoLinkMask = 0
    }

    var expand = false
}
