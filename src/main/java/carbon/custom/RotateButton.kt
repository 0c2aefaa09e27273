/*
 * An image view that shows a down arrow by default and sets its rotation to 180 degrees when
 * expanded or 0 when collapsed, jumping straight to the angle.
 */
package carbon.custom

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation

import androidx.appcompat.widget.AppCompatImageView

import carbon.R

class RotateButton @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context!!, attrs, defStyleAttr) {

    init {
        // The superclass constructor has already applied any XML source, so the default arrow is
        // used only when none was given.
        if (drawable == null) {
            setImageResource(R.drawable.carbon_arrow_down)
        }
    }

    companion object {
        const val ROTATION_COLLAPSE = 0F
        const val ROTATION_EXPAND = 180F
    }

    private var animation: Animation? = null

    private var expand: Boolean = false

    fun setExpand(expand: Boolean) {
        rotation = if (expand) ROTATION_EXPAND else ROTATION_COLLAPSE
        // This tests the state from before this call, so a pending animation is cancelled only
        // when the button was expanded.
        if (this.expand) {
            animation?.cancel()
        }
        this.expand = expand
    }

}
