package org.lorsavan.livechat

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import org.zalrivan.morningdew.view.BadgeView

/**
 * The floating chat entry of a screen: the home chat platform of the ChatModel as a round button
 * with the count of unread chat messages, shown and hidden with the FAB motion.
 */
class HomeChatContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val floatButton = HomeChatFloatButton(context).apply { id = R.id.fcb_home_chat }
    private val badgeView = BadgeView(context).apply { id = R.id.badge_view_fb }
    private val animator = ShowHideAnimator(this)
    private var chatModel: ChatModel? = null

    init {
        val size = SizeUtils.dp2px(56f)
        val inset = SizeUtils.dp2px(4f)
        addView(floatButton, LayoutParams(size, size, Gravity.CENTER).apply { setMargins(inset, inset, inset, inset) })
        floatButton.addView(badgeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        badgeView.setSolidColor(0xFFFF0000.toInt())
        badgeView.visibility = GONE
        visibility = GONE
        (ActivityUtils.getActivityByContext(context) as? LifecycleOwner)?.let { owner ->
            ChatConfig.observe(owner, object : ChatObserver {
                override fun onChanged() {
                    updateBadge()
                }
            })
        }
    }

    fun bind(
        chatModel: ChatModel,
        onClickChat: (ChatBean) -> Unit,
        onLoadIcon: (ImageView, String) -> Unit
    ) {
        this.chatModel = chatModel
        val home = chatModel.home
        if (home == null) {
            animator.hide()
            return
        }
        try {
            floatButton.setBackgroundColor(Color.parseColor(home.colour))
        } catch (e: Exception) {
            floatButton.setBackgroundColor(-0x191101)
        }
        // The built-in chat uses the bundled icon; other platforms load theirs through the caller.
        if (home.platform == "chat") {
            floatButton.setImageResource(R.drawable.ic_live_chat)
        } else {
            onLoadIcon(floatButton.image, home.icon)
        }
        floatButton.setOnClickListener { onClickChat(home) }
        updateBadge()
        animator.show()
    }

    fun hide() {
        animator.hide()
    }

    /**
     * Stops a hide on its way and brings the button back, when a chat platform is bound.
     */
    fun cancelAnimations() {
        if (chatModel?.home != null) {
            animator.show()
        }
    }

    /**
     * Hides the button when no chat platform is bound; otherwise it stays or comes back.
     */
    fun hideOrNothing() {
        if (chatModel?.home == null) {
            animator.hide()
        } else {
            animator.show()
        }
    }

    private fun updateBadge() {
        val number = ChatConfig.number
        if (number > 0 && chatModel?.home?.platform == "chat") {
            badgeView.setNumber(number)
            badgeView.visibility = VISIBLE
        } else {
            badgeView.visibility = GONE
        }
    }
}
