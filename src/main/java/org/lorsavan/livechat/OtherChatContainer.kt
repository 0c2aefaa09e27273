/*
 * Shows the extra chat options of a ChatModel in one of two child groups: a single LiveChatButton
 * when there is one option, or a PlatformView icon row fed by PlatformImageAdapter when there are
 * several. bind picks the group from the list size and hides the other one. It relies on the
 * inflated layout putting the single-button group at child 0 and the multi group at child 1.
 * setModeBackground styles only the multi group and does not depend on bind.
 */
package org.lorsavan.livechat

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import carbon.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.setTextOrGone
import com.blankj.utilcode.util.visible

class OtherChatContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
    }

    init {
        View.inflate(context, R.layout.layout_live_chat_container, this)
        // Reads the application's configuration; below a 600dp smallest width, for example 411dp,
        // the single button spans the full width, while wider screens keep the width from the
        // layout.
        val screenWidth = Utils.getApp().resources.configuration.smallestScreenWidthDp
        if (screenWidth < 600) {
            findViewById<LiveChatButton>(R.id.lcb_live_chat).layoutParams.width =
                ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    fun setModeBackground(mode: Int) {
        // Mode 0 gives the multi group a fixed colour and 2dp elevation on API 21 and later, where
        // elevation exists, and a different colour alone below that; mode 1 and any other value
        // each get their own colour with no elevation.
        when (mode) {
            0 -> {
                if (Build.VERSION.SDK_INT >= 21) {
                    findViewById<LinearLayout>(R.id.ll_chat_multi)
                        .setBackgroundColor(-0x1)
                    findViewById<LinearLayout>(R.id.ll_chat_multi).elevation =
                        SizeUtils.dp2px(2f).toFloat()
                } else {
                    findViewById<LinearLayout>(R.id.ll_chat_multi)
                        .setBackgroundColor(-0x4c1a1401)
                }
            }
            1 -> {
                findViewById<LinearLayout>(R.id.ll_chat_multi)
                    .setBackgroundColor(0x33ffffff)
                findViewById<LinearLayout>(R.id.ll_chat_multi).elevation =
                    0f
            }
            else -> {
                findViewById<LinearLayout>(R.id.ll_chat_multi)
                    .setBackgroundColor(-0x4c000001)
                findViewById<LinearLayout>(R.id.ll_chat_multi).elevation =
                    0f
            }
        }
    }

    fun bind(
        chatModel: ChatModel,
        onClickChat: (ChatBean) -> Unit,
        onLoadIcon: (ImageView, String) -> Unit
    ) {
        // A null or empty list hides both groups and leaves the guide texts unchanged.
        if (chatModel.other.isNullOrEmpty()) {
            getChildAt(0).hide()
            getChildAt(1).hide()
        } else if (chatModel.other.size == 1) {
            findViewById<TextView>(R.id.tv_guide1).setTextOrGone(chatModel.guide)
            getChildAt(0).visible()
            getChildAt(1).hide()
            findViewById<LiveChatButton>(R.id.lcb_live_chat).bind(
                chatModel.other[0], 1,
                onClickChat,
                onLoadIcon,
            )
        } else {
            // A new adapter is built on every bind, and the icon row reads the list through it.
            getChildAt(1).visible()
            getChildAt(0).hide()
            findViewById<TextView>(R.id.tv_guide2).setTextOrGone(chatModel.guide)
            findViewById<PlatformView>(R.id.platform_view_lcc)
                .setImageViews(
                    PlatformImageAdapter(
                        chatModel,
                        onLoadIcon,
                        onClickChat,
                    )
                )
        }
    }

    /**
     * Reads chatModel.other on every call and asserts that it is non-null, so while the row uses
     * the adapter the list must stay non-null and indexes must stay below getCount; bind creates
     * it only for two or more items.
     */
    class PlatformImageAdapter(
        private val chatModel: ChatModel,
        private val onLoadIcon: (ImageView, String) -> Unit,
        private val onClickChat: ((ChatBean) -> Unit)?,
    ) : PlatformView.Adapter {
        override fun getCount(): Int {
            return chatModel.other!!.size
        }

        override fun onItemClick(view: ImageView?, index: Int) {
            val chat = chatModel.other!![index]
            onClickChat?.invoke(chat)
        }

        override fun loadItemIcon(view: ImageView?, index: Int) {
            val chat = chatModel.other!![index]
            // The built-in "chat" entry gets the bundled icon, other entries go through
            // onLoadIcon, and a null view is skipped.
            if (chat.platform == "chat") {
                view?.setImageResource(R.drawable.ic_live_chat_space)
            } else {
                view?.let { onLoadIcon.invoke(it, chat.icon) }
            }
        }
    }
}
