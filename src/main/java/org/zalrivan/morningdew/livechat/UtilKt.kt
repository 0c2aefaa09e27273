/*
 * Opens chat entries and binds chat entry models into layouts. openChat shows ChatFragment as a
 * dialog for the built-in "chat" platform, or passes the entry's URL to openUrl, which first asks
 * for privacy consent when that platform is not enabled. bindOtherChatLayout creates or reuses an
 * OtherChatContainer; binding picks a background mode from night mode and the reading theme, and
 * on tablets it registers a ScreenAdjuster that sets the left padding. updateChatButtonMargin sets
 * a view's visibility and top margin from the number of other entries, and migrateLegacyChatPrefs
 * copies old preference values into ChatConfig and then deletes the old file.
 */
package org.zalrivan.morningdew.livechat

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.setLeftPadding
import com.blankj.utilcode.util.setTopMargin
import com.blankj.utilcode.util.visible

import java.io.File

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseFontWebViewActivity
import org.zalrivan.morningdew.ext.loadImageWithViewContext
import org.zalrivan.morningdew.ext.showMessage
import org.zalrivan.morningdew.find.YoutubeActivity
import org.zalrivan.morningdew.home.BaseRecommendWebViewActivity
import org.zalrivan.morningdew.home.readsetting.ReadSettings
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.PolicyLinkUtil
import org.zalrivan.morningdew.util.isTablet
import org.lorsavan.livechat.ChatBean
import org.lorsavan.livechat.ChatConfig
import org.lorsavan.livechat.ChatModel
import org.lorsavan.livechat.HomeChatContainer
import org.lorsavan.livechat.LiveChatButton
import org.lorsavan.livechat.OtherChatContainer
import org.lorsavan.screenadapt.adapt.ScreenAdjuster
import org.lorsavan.screenadapt.applyScreenAdapt

/**
 * Disabled users get nothing. fragmentListener receives true when the dialog is shown and false on
 * dismiss or cancel; callback runs right after the dialog path or from openUrl; a non-null pos is
 * logged in both paths.
 */
fun openChat(
    chatBean: ChatBean,
    pos: String?,
    fragmentListener: ((Boolean) -> Unit)? = null,
    callback: (() -> Unit)? = null,
) {
    if (UserContext.getInstance().isDisabled) return
    if (chatBean.platform == "chat") {
        ChatFragment
            .newInstance()
            ?.let {
                val activity = ActivityUtils.getTopActivity()
                // When the top activity is not a FragmentActivity, no dialog is shown and
                // fragmentListener is not called, but callback still runs below.
                if (activity is FragmentActivity) {
                    it.showDialog(activity.supportFragmentManager)
                    fragmentListener?.invoke(true)
                    // This DialogInterface object only reports closing, and both of its methods
                    // send false.
                    it.setDismissListener(object : DialogInterface {
                        override fun dismiss() {
                            fragmentListener?.invoke(false)

                        }

                        override fun cancel() {
                            fragmentListener?.invoke(false)
                        }

                    })
                }
            }
        callback?.invoke()
    } else {
        // A null url skips both opening and the callback.
        chatBean.url?.openUrl(chatBean.platform, callback)
    }
    pos?.let {
        GAEventSendUtil.logChat(pos)
    }
}

/**
 * A click on an entry opens it through openChat with this position, and images load through the
 * view's context.
 */
fun HomeChatContainer.bindHomeChatModel(chatModel: ChatModel, pos: String, fragmentListener: ((Boolean) -> Unit)? = null) {
    bind(chatModel, { chatBean ->
        openChat(chatBean, pos, fragmentListener)
    }, { imgView, url ->
        imgView.loadImageWithViewContext(url)
    })
}

/**
 * Background mode is 1 in night mode, 0 for the default reading theme and 2 for any other theme;
 * YoutubeActivity uses only 1 or 0. In BaseFontWebViewActivity the observer applies this again on
 * each theme change and also resets both button text colours.
 */
private fun OtherChatContainer.bindOtherChatContainer(chatModel: ChatModel, pos: String, fragmentListener: ((Boolean) -> Unit)? = null) {
    val activity = ActivityUtils.getActivityByContext(context)
    if (activity is BaseFontWebViewActivity) {
        ReadSettings.observe(activity, object : ReadSettings.ReadSettingListenerAdapter() {
            override fun onThemeStyleChanged(color: Int) {
                if (AppSettings.isNightMode()) {
                    setModeBackground(1)
                } else {
                    if (ReadSettings.theme == ReadSettings.defaultTheme) {
                        setModeBackground(0)
                    } else {
                        setModeBackground(2)
                    }
                }
                val textColor = ContextCompat.getColor(Utils.getApp(), R.color.chat_platform_text)
                findViewById<TextView>(R.id.btnScreenMirror).setTextColor(textColor)
                findViewById<TextView>(R.id.btnMask).setTextColor(textColor)
            }
        })
        if (AppSettings.isNightMode()) {
            setModeBackground(1)
        } else {
            if (ReadSettings.theme == ReadSettings.defaultTheme) {
                setModeBackground(0)
            } else {
                setModeBackground(2)
            }
        }
    } else if (activity is YoutubeActivity) {
        if (AppSettings.isNightMode()) {
            setModeBackground(1)
        } else {
            setModeBackground(0)
        }
    }
    bind(chatModel, { chatBean ->
        openChat(chatBean, pos, fragmentListener)
    }, { imgView, url ->
        imgView.loadImageWithViewContext(url)
    })
    // On tablets only, the adjuster runs once now and is then handed to addAdapter.
    if (isTablet() && activity != null) {
        activity.applyScreenAdapt {
            val iChatContainerAdapter = object : ScreenAdjuster(this@bindOtherChatContainer) {
                /**
                 * 应用顶部偏移
                 */
                private fun OtherChatContainer.applyTopOffset() {
                    this.setLeftPadding(
                        SizeUtils.dp2px(48f)
                    )
                }

                /**
                 * 应用居中偏移
                 */
                private fun OtherChatContainer.applyCenteredOffset() {
                    // This is the screen width minus the grandparent's horizontal padding; a 1600
                    // px screen with 40 px on each side gives 1520.
                    val widgetWidth = ScreenUtils.getScreenWidth() -
                            (parent.parent as View).paddingLeft -
                            (parent.parent as View).paddingRight

                    // Content is 96 dp narrower than that width but at most 750 dp; at density 2
                    // this is min(1520-192, 1500) = 1328, so the left padding is (1520-1328)/2 =
                    // 96.
                    val contentWidth = Math.min(
                        widgetWidth - SizeUtils.dp2px(96f),  // 标准宽度
                        SizeUtils.dp2px(750f)       // 最大宽度
                    )

                    val paddingLeft = (widgetWidth - contentWidth) / 2

                    this.setLeftPadding(
                        paddingLeft
                    )
                }

                override fun adapt() {
                    // For the fixed video-bottom position a 48 dp left padding is posted; any
                    // other position waits 50 ms and then centres the content.
                    if (pos == "视频底部") {
                        post { applyTopOffset() }
                    } else {
                        this@bindOtherChatContainer.postDelayed({ applyCenteredOffset() }, 50)
                    }
                }
            }
            iChatContainerAdapter.adapt()
            addAdapter(iChatContainerAdapter)
        }
    }
}

/**
 * With no other entries the layout is hidden. An empty layout gets a new OtherChatContainer at
 * full width and wrap height; otherwise only a container already at index 0 is rebound, and any
 * other first child is left as it is.
 */
fun LinearLayout.bindOtherChatLayout(chatModel: ChatModel, pos: String, fragmentListener: ((Boolean) -> Unit)? = null) {
    if (chatModel.other.isNullOrEmpty()) {
        this.hide()
    } else {
        this.visible()
        if (this.childCount == 0) {
            try {
                addView(LiveChatButton(context))
                removeAllViews()
                val container = OtherChatContainer(context)
                container.bindOtherChatContainer(chatModel, pos, fragmentListener)
                addView(container, -1, -2)
            } catch (e: Exception) {
            }
        } else {
            if (getChildAt(0) is OtherChatContainer) {
                (getChildAt(0) as OtherChatContainer).bindOtherChatContainer(chatModel, pos, fragmentListener)
            }
        }
    }
}

fun View.updateChatButtonMargin(chatModel: ChatModel) {
    // With more than one entry the view is hidden via hide(false) and gets the margin minus 8 dp.
    // With exactly one it is shown, with zero margin on a BaseRecommendWebViewActivity and the
    // full margin elsewhere. With none or null it is hidden with the full margin.
    if (chatModel.other?.size ?: 0 > 1) {
        this.hide(false)
        this.setTopMargin((Utils.getApp().resources.getDimension(R.dimen.chat_button_margin) - SizeUtils.dp2px(8f)).toInt())
    } else if ((chatModel.other?.size ?: 0) == 1) {
        this.visible()

        val margin = if (ActivityUtils.getTopActivity() is BaseRecommendWebViewActivity) {
            0
        } else {
            Utils.getApp().resources.getDimension(R.dimen.chat_button_margin).toInt()
        }
        this.setTopMargin(margin)
    } else {
        this.hide(false)
        this.setTopMargin(Utils.getApp().resources.getDimension(R.dimen.chat_button_margin).toInt())
    }
}

/**
 * An empty string does nothing. If the platform is not enabled, a privacy dialog is shown; its
 * first listener enables the platform only when LocaleUtil.isEnabled() is true, then shows the
 * string and runs callback either way.
 */
fun String.openUrl(platform: String, callback: (() -> Unit)? = null) {
    if (isNotEmpty()) {
        if (!PlatformPrivacyPrefs.getInstance().isEnabled(platform)) {
            PolicyLinkUtil.showPrivacyDialog(
                Utils.getApp(),
                { dialog, which ->
                    if (LocaleUtil.isEnabled()) {
                        PlatformPrivacyPrefs.getInstance().setEnabled(platform, true)
                    }
                    this.showMessage()
                    callback?.invoke()
                },
                null,
            )
        } else {
            this.showMessage()
            callback?.invoke()
        }
    }
}

/**
 * Returns early when shared_prefs or the legacy file is missing. Deleting the file at the end
 * makes later calls stop at the existence check.
 */
fun migrateLegacyChatPrefs() {
    try {
        // The parent of cacheDir is taken as the app data directory, which holds shared_prefs.
        val dataDir = Utils.getApp().cacheDir.parentFile
        val sharedPrefDir = File(dataDir, "shared_prefs")
        if (!sharedPrefDir.exists()) return

        val oldPrefsFile = File(sharedPrefDir, "jivochat.xml")
        if (!oldPrefsFile.exists()) return

        val oldPrefs = SPUtils.getInstance("jivochat")

        // Keys carry the saved locale code, so only the current locale's values are copied.
        if (oldPrefs.contains("chated_" + LocaleUtil.getSavedLocaleCode())) {
            ChatConfig.getInstance().isChatted = oldPrefs.getBoolean("chated_" + LocaleUtil.getSavedLocaleCode())
        }

        if (oldPrefs.contains(
                "msgNum_" + LocaleUtil.getSavedLocaleCode(),
            )
        ) {
            ChatConfig.getInstance().number = oldPrefs.getInt(
                "msgNum_" + LocaleUtil.getSavedLocaleCode(),
                0
            )
        }

        val legacyPrefs = SPUtils.getInstance("appDailydevotions")
        if (legacyPrefs.contains(
                "first_open_live_chat",
            )
        ) {
            // isOpened takes the inverse of the stored first-open flag, and the key is then
            // removed so it is copied only once.
            ChatConfig.getInstance().isOpened = !legacyPrefs.getBoolean(
                "first_open_live_chat",
                true
            )
            SPUtils.getInstance("appDailydevotions").remove("first_open_live_chat")
        }

        // The file is deleted last, so an exception earlier leaves it in place for the next call.
        FileUtils.delete(oldPrefsFile)

    } catch (e: Exception) {
    }
}
