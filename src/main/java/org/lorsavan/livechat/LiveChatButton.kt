/*
 * Renders one chat entry as a rounded button whose constraints, height, text style, colours, icon
 * and click action are all set by bind. The constructor inflates the child layout and snapshots
 * its constraints, so bind can switch among the base, line and popup constraint sets and return to
 * the base one. bind stores displayMode and requests layout, and onMeasure then reads that mode to
 * set the corner radius from the measured height. The size and margin setters are routed to the
 * shared helper objects.
 */
package org.lorsavan.livechat

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import carbon.widget.ConstraintLayout
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.setLeftPadding
import org.zalrivan.morningdew.ext.ViewMarginHelper
import org.zalrivan.morningdew.ext.ViewSizeHelper

class LiveChatButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
    }

    /**
     * Set only by bind and read by onMeasure, so before the first bind it stays 0 and the view
     * gets half-height corners.
     */
    private var displayMode = 0
    /**
     * Title left padding as inflated, which bind puts back before each layout switch.
     */
    private var titlePaddingLeft = 0

    /**
     * Loaded on first use from another layout file; applyTo matches its constraints to this view's
     * children by id.
     */
    private val constraintLine: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(context, R.layout.layout_line_button)
        }
    }

    private val constraintPopup: ConstraintSet by lazy {
        ConstraintSet().apply {
            clone(context, R.layout.layout_popup_chat_button)
        }
    }
    /**
     * Filled in init from the freshly inflated children, so it holds the default arrangement used
     * for non-line buttons outside mode 2.
     */
    private val constraintBase = ConstraintSet()

    init {
        View.inflate(context, R.layout.layout_live_chat_button, this)
        // Must follow the inflate, because cloning earlier would capture no children.
        constraintBase.clone(this)
        titlePaddingLeft = findViewById<TextView>(R.id.tv_title_lb).paddingLeft
    }

    fun bind(
        bean: ChatBean,
        displayMode: Int,
        onClick: ((ChatBean) -> Unit)?,
        onLoadIcon: ((ImageView, String) -> Unit)?
    ) {
        // Undoes the 30dp padding that an earlier line bind in mode 2 may have set; without this a
        // reused view would keep it.
        findViewById<TextView>(R.id.tv_title_lb).setLeftPadding(titlePaddingLeft)
        // Mode 2 picks the popup set for every platform; otherwise "line" gets its own set and
        // every other platform goes back to the base set.
        when (bean.platform) {
            "line" -> {
                if (displayMode == 2) {
                    constraintPopup.applyTo(this)
                    findViewById<TextView>(R.id.tv_title_lb)
                        .apply {
                            setLeftPadding(SizeUtils.dp2px(30F))
                        }
                } else {
                    constraintLine.applyTo(this)
                }
            }
            else -> {
                if (displayMode == 2) {
                    constraintPopup.applyTo(this)
                } else {
                    constraintBase.applyTo(this)
                }
            }
        }
        // Messenger rows are 60dp tall and others 50dp; in mode 2 that value becomes a minimum
        // with a wrap_content height so a two-line title can grow. This needs layoutParams to
        // exist already, as it does once the view sits in an inflated parent.
        if (bean.platform == "messenger") {
            if (displayMode == 2) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                minHeight = SizeUtils.dp2px(60f)
            } else {
                layoutParams.height = SizeUtils.dp2px(60f)
            }
        } else {
            if (displayMode == 2) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                minHeight = SizeUtils.dp2px(50f)
            } else {
                layoutParams.height = SizeUtils.dp2px(50f)
            }
        }
        this.displayMode = displayMode
        // Makes onMeasure run again so the corner radius follows the new mode and height.
        requestLayout()
        // Sizes are converted from dp to pixels and set as px, so the title does not scale with
        // the system font size.
        if (displayMode == 2) {
            findViewById<TextView>(R.id.tv_title_lb).setMaxLines(2)
            findViewById<TextView>(R.id.tv_title_lb).setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(14f).toFloat())
        } else {
            findViewById<TextView>(R.id.tv_title_lb).setMaxLines(1)
            findViewById<TextView>(R.id.tv_title_lb).setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(16f).toFloat())
        }
        try {
            // Any parse failure, such as a malformed colour string, falls back to one fixed
            // background colour.
            setBackgroundColor(Color.parseColor(bean.colour))
        } catch (e: Exception) {
            setBackgroundColor(-0x191101)
        }
        // Only the exact string "0" selects the first text colour; any other value selects the
        // second.
        if (bean.textColour == "0") {
            findViewById<TextView>(R.id.tv_title_lb).setTextColor(-0x1)
        } else {
            findViewById<TextView>(R.id.tv_title_lb).setTextColor(-0xe7e1d9)
        }
        // The built-in "chat" entry uses a bundled icon (a different one unless the mode is 0) and
        // a localized prompt; other platforms get their icon through onLoadIcon, which is skipped
        // when null, and their description as the title.
        if (bean.platform == "chat") {
            if (displayMode == 0) {
                findViewById<ImageView>(R.id.iv_icon_lb)
                    .setImageResource(R.drawable.ic_live_chat)
            } else {
                findViewById<ImageView>(R.id.iv_icon_lb)
                    .setImageResource(R.drawable.ic_live_chat_space)
            }
            findViewById<TextView>(R.id.tv_title_lb).text =
                Utils.getApp().getString(R.string.app_live_chat_prompt)
        } else {
            onLoadIcon?.invoke( findViewById<ImageView>(R.id.iv_icon_lb), bean.icon)
            findViewById<TextView>(R.id.tv_title_lb).text =
                bean.description
        }
        // Replaces any earlier listener, so each bind reports its own bean; with a null onClick a
        // tap does nothing.
        setOnClickListener {
            onClick?.invoke(bean)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs after super so measuredHeight is final; mode 1 uses a fixed 4dp radius and other
        // modes half the height, so a button measured at 150px gets 75px corners and a full pill
        // shape.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (displayMode == 1) {
            cornerRadius = SizeUtils.dp2px(4f).toFloat()
        } else {
            cornerRadius = (measuredHeight / 2).toFloat()
        }
    }

    /**
     * These size overrides and the margin setters below hand the work to ViewSizeHelper and
     * ViewMarginHelper rather than to the base class.
     */
    @Deprecated("")
    override fun setMaximumHeight(height: Int) {
        ViewSizeHelper.setMaximumHeight(this, height)
    }

    @Deprecated("")
    override fun getMaximumHeight(): Int {
        return ViewSizeHelper.getMaximumHeight(this)
    }

    @Deprecated("")
    override fun setMaximumWidth(width: Int) {
        ViewSizeHelper.setMaximumWidth(this, width)
    }

    @Deprecated("")
    override fun getMaximumWidth(): Int {
        return ViewSizeHelper.getMaximumWidth(this)
    }

    override fun setMargins(margin: Int) {
        ViewMarginHelper.setMargins(this, margin)
    }

    override fun setMarginLeft(margin: Int) {
        ViewMarginHelper.setMarginLeft(this, margin)
    }

    override fun setMarginTop(margin: Int) {
        ViewMarginHelper.setMarginTop(this, margin)
    }

    override fun setMarginRight(margin: Int) {
        ViewMarginHelper.setMarginRight(this, margin)
    }

    override fun setMarginBottom(margin: Int) {
        ViewMarginHelper.setMarginBottom(this, margin)
    }

    override fun setMarginStart(margin: Int) {
        ViewMarginHelper.setMarginStart(this, margin)
    }

    override fun setMarginEnd(margin: Int) {
        ViewMarginHelper.setMarginEnd(this, margin)
    }
}
