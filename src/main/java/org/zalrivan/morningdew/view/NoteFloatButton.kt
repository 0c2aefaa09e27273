/*
 * A shadowed floating button that inflates its note layout and turns the embedded thumbnail into a
 * rounded pencil icon with its badge hidden. It fades itself in and out through FadeAnimatable,
 * using its own animator fields.
 */
package org.zalrivan.morningdew.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.hide
import org.zalrivan.morningdew.R
import ui.util.viewDpToPx

class NoteFloatButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShadowLayout(context, attrs, defStyleAttr), FadeAnimatable {


    override var startAnim: Animator? = null
    override var endAnim: Animator? = null

    init {
        View.inflate(context, R.layout.layout_note_button, this)

        setShadowRadius(viewDpToPx(6).toFloat())
        setShadowAlpha(0.3f)

        findViewById<ThumbnailImageView>(R.id.iv_image).setMarginTop(0)
        findViewById<BadgeView>(R.id.badge_view).hide()
        findViewById<ThumbnailImageView>(R.id.iv_image).setImageResource(R.drawable.ic_pencil_white)
        findViewById<ThumbnailImageView>(R.id.iv_image).setCornerRadius(SizeUtils.dp2px(24f).toFloat())
        findViewById<ThumbnailImageView>(R.id.iv_image).invalidate()
    }

    /**
     * FadeAnimations reads this to find the view to animate; the init block above does not use it.
     */
    override var view: View? = this

    /**
     * Inside FadeAnimations the view is typed as View, so its view.hide() resolves to the utility
     * extension, not this member, and does not recurse.
     */
    fun hide() = FadeAnimatable.FadeAnimations.hide(this)

    fun show() = FadeAnimatable.FadeAnimations.show(this)

}
