/*
 * Shows a live chat web page in a fragment, with a circular reveal on the way in and out on phones
 * and a dialog window when isPad is true. onViewCreated reads the reveal origin from the
 * arguments, styles the toolbar and calls enterWithReveal, which runs initChat either at once or
 * after the animation. initChat registers a keyboard observer, flags ChatService and calls
 * loadChatData, which builds one ChatWebController per view and loads it only after the network
 * and privacy-consent checks pass. Controller events drive the LoadingLayout through onChatEvent.
 * Back presses go through exitChat and exitWithReveal, and onDestroyView undoes what initChat and
 * loadChatData set up.
 */
package org.zalrivan.morningdew.livechat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import carbon.widget.RelativeLayout
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import org.zalrivan.morningdew.util.StatusBarUtil
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.base.FullScreenFragment
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.DisplayUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.PolicyLinkUtil
import org.zalrivan.morningdew.view.LoadingLayout
import org.zalrivan.morningdew.view.MyWebView
import org.lorsavan.livechat.ChatConfig
import org.lorsavan.livechat.ChatWebController
import org.lorsavan.livechat.evaluateJs

class ChatFragment : FullScreenFragment() {

    /**
     * Built lazily by loadChatData and disposed and nulled in onDestroyView, so each new view gets
     * its own controller bound to its own web view.
     */
    private var chatSession: ChatWebController? = null
    /**
     * Filled from the "reveal_x" and "reveal_y" arguments. A revealX of 0 skips both reveal
     * animations and picks the back-arrow icon on phones.
     */
    private var revealX: Int = 0
    private var revealY: Int = 0
    private var revealAnimator: AnimatorSet? = null
    /**
     * Kept so onDestroyView can remove it. It is observed with the activity as owner, so the
     * view's destruction alone would not detach it.
     */
    private var keyboardObserver: Observer<Pair<Boolean, Int>>? = null
    /**
     * Set to true on every exit path before onBackPressed is called, and also when exitWithReveal
     * throws.
     */
    var finished = false

    override fun useBackStack(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chat_fragment, container, false)
    }

    /**
     * On phones the back press is consumed by returning true, and the exit animation issues its
     * own onBackPressed once finished is set. On pads the chat is marked hidden and the base class
     * decides.
     */
    override fun shouldInterceptBack(): Boolean {
        return if (isPad) {
            markChatHidden()
            super.shouldInterceptBack()
        } else {
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            exitChat()
            true
        }
    }

    /**
     * Adds no transaction animations, because the circular reveal in enterWithReveal and
     * exitWithReveal supplies the visual transition.
     */
    override fun applyAnimations(defaultTransaction: FragmentTransaction) {
        return
    }

    override fun onDestroyView() {
        if (keyboardObserver != null) {
            App.getInstance().mainActivity?.viewModel?.observeKeyBoard?.removeObserver(keyboardObserver!!)
        }
        val webView = view?.findViewById<MyWebView>(R.id.webview)
        if (webView != null) {
            // The page is blanked and its history cleared, the view is detached from its parent,
            // and it is then destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView.clearHistory()
            (webView.parent as ViewGroup).removeView(webView)
            webView.destroy()
        }
        // Disposed after the web view is destroyed, and nulled so a later loadChatData builds a
        // fresh controller.
        chatSession?.dispose()
        chatSession = null
        // Reverses the setActive(false) made in initChat now that the chat view is gone.
        ChatService.setActive(true)
        super.onDestroyView()
    }

    /**
     * An exception while setting up the exit animation is printed and swallowed, so back handling
     * does not crash, and finished is still set by the finally block.
     */
    fun exitChat() {
        try {
            exitWithReveal()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            finished = true
        }
    }

    /**
     * Runs from initChat and from the LoadingLayout retry button, so it must tolerate repeated
     * calls: the controller is only created when chatSession is null, and each call re-checks the
     * connection and the consent flag.
     */
    fun loadChatData() {
        LanguageUtil.applyLanguage(context!!)
        if (!ChatConfig.isChatted) {
            ChatConfig.isChatted = true
        }
        if (chatSession == null) {
            // The controller binds to this view's web view. It is therefore valid only until
            // onDestroyView disposes it.
            val controller = ChatWebController(view!!.findViewById<MyWebView>(R.id.webview), "每日灵修", LocaleUtil.getChatUrl(), UserContext.getInstance().clientId)
            // Only the event string is forwarded. The callback's second argument is ignored.
            controller.setCallback { event, _ ->
                onChatEvent(event)
            }
            chatSession = controller
        }
        // When offline, the no-wifi state is shown and nothing loads until the retry listener
        // calls this method again.
        if (NetworkUtils.isConnected()) {
            // Without the "chat" consent flag the loading layout is hidden and the dialog is
            // posted to the view's queue. Accepting stores the flag, loads the page and shows the
            // layout again. Declining closes the chat the same way the toolbar button does.
            if (!PlatformPrivacyPrefs.getInstance().isEnabled("chat")) {
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).visibility = View.INVISIBLE
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).post {
                    PolicyLinkUtil.showPrivacyDialog(
                        context,
                        DialogInterface.OnClickListener { _, _ ->
                            PlatformPrivacyPrefs.getInstance().setEnabled("chat", true)
                            chatSession?.load()
                            view?.findViewById<LoadingLayout>(R.id.loading_layout)?.visibility = View.VISIBLE
                        }, DialogInterface.OnClickListener { _, _ ->
                            if (isPad) {
                                markChatHidden()
                                dismiss()
                            } else {
                                activity!!.onBackPressed()
                            }
                        })
                }
            } else {
                chatSession!!.load()
            }
        } else {
            view!!.findViewById<LoadingLayout>(R.id.loading_layout).showNoWifiState()
        }

    }

    /**
     * Maps controller event strings to LoadingLayout states. Null or unrecognised strings fall
     * through the when and change nothing. "chat-ended" waits 2000 ms before dismissing.
     */
    private fun onChatEvent(message: String?) {
        when (message) {
            "loaded" -> {
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).showContent()
            }
            "loading" -> {
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).showLoadingState()
            }
            "chat-ended" -> {
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).postDelayed({
                    dismiss()
                }, 2000)
            }
            "no-wifi" -> {
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).showNoWifiState()
            }
        }
    }

    /**
     * Both dismiss and onDismiss call markChatHidden, so on a dismiss that also fires onDismiss
     * the value is set more than once.
     */
    override fun dismiss() {
        markChatHidden()
        super.dismiss()
    }

    /**
     * Pushes true into refreshMoreFragmentSelectedStatus. If mainViewModel or that field is null,
     * the safe calls skip it.
     */
    private fun markChatHidden() {
        mainViewModel?.refreshMoreFragmentSelectedStatus?.value = true
    }

    // Lifts the web view so the input stays visible above the keyboard
    private fun updateWebViewTranslation(height: Int) {
        if (dialog != null && dialog?.window != null) {
            // Example: screen height 2000, keyboard height 800, 24 dp = 72 px gives offset 1128.
            // With a real height of 2000 the threshold is 1400, so ratio is -272 and the web view
            // moves up 272 px. With a keyboard height of 0, ratio is 528 and the translation
            // resets to 0.
            val offset = DisplayUtil.getScreenHeight(activity) - height - DisplayUtil.dpToPx(24.0f)
            val ratio = offset - DisplayUtil.getRealScreenHeight(activity) * 0.7
            if (ratio < 0) {
                view!!.findViewById<MyWebView>(R.id.webview).translationY = ratio.toFloat()
            } else {
                view!!.findViewById<MyWebView>(R.id.webview).translationY = 0f
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            StatusBarUtil.applyTo(it)
        }
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(Utils.getApp(), R.color.white))
        if (arguments != null) {
            revealX = arguments!!.getInt("reveal_x", 0)
            revealY = arguments!!.getInt("reveal_y", 0)
        }
        if (isPad) {
            val rl_root = view.findViewById<RelativeLayout>(R.id.rl_root)
            rl_root.background = ContextCompat.getDrawable(context!!, R.drawable.rounded_window)
            toolbar.background = ContextCompat.getDrawable(context!!, R.drawable.rounded_top)
        }

        // A phone opened without a reveal origin gets a back icon. Pads and revealed phones get a
        // close icon.
        toolbar.navigationIcon = resources.getDrawable(if (!isPad && revealX == 0) R.drawable.ic_chat_close_back else R.drawable.ic_generic_dialog_close)
        toolbar.setNavigationOnClickListener {
            activity!!.hideKeyboard()
            if (isPad) {
                markChatHidden()
                dismiss()
            } else {
                activity!!.onBackPressed()
            }
        }

        // In night mode a darkening layer is added over the loading layout. The -1, -1 arguments
        // are MATCH_PARENT for both sides.
        if (AppSettings.isNightMode()) {
            val loadingLayout = view.findViewById<LoadingLayout>(R.id.loading_layout)
            val view = View(context)
            view.setBackgroundColor(0x33000000)
            loadingLayout.addView(view, ViewGroup.LayoutParams(-1, -1))
        }

        // The reveal starts before the soft-input mode is set. ADJUST_RESIZE goes on the dialog
        // window on pads and on the activity window on phones, and shouldInterceptBack switches
        // phones back to ADJUST_PAN.
        enterWithReveal()
        if (isPad) {
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        } else {
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * Pads, a zero revealX and pre-Lollipop devices go straight to initChat. Otherwise the root
     * grows from a circle at (revealX, revealY) while an overlay fades from 1 to 0.
     */
    private fun enterWithReveal() {
        if (isPad) {
            initChat()
            return
        }
        if (revealX == 0) {
            initChat()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val static = view!!.findViewById<RelativeLayout>(R.id.rl_root)
            val overlay = View(context)
            if (AppSettings.isNightMode()) {
                overlay.setBackgroundColor(resources.getColor(R.color.view_overlay_night_mode))
            } else {
                overlay.setBackgroundColor(resources.getColor(R.color.view_overlay_day_mode))
            }
            val screenWidth = DisplayUtil.getRealScreenWidth(context)
            val screenHeight = DisplayUtil.getRealScreenHeight(activity)
            view!!.findViewById<RelativeLayout>(R.id.rl_root).addView(overlay, ViewGroup.LayoutParams(-1, -1))
            val alphaAnimation = ValueAnimator.ofFloat(1f, 0f)
            alphaAnimation.addUpdateListener { animation -> overlay.alpha = animation.animatedValue as Float}
            // A circular reveal needs a view attached to a window. A detached root drops the
            // overlay and initialises the chat without animating.
            if (!static.isAttachedToWindow) {
                try {
                    view!!.findViewById<RelativeLayout>(R.id.rl_root).removeView(overlay)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                initChat()
                return
            }

            //Android native animator
            val animator = ViewAnimationUtils.createCircularReveal(
                static, revealX, revealY, 0f,
                Math.hypot(screenWidth.toDouble(), screenHeight.toDouble()).toFloat())

            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // initChat runs only if the fragment is still started or resumed when the
                    // animation ends. If it ended in another state, the overlay stays and the chat
                    // is never initialised for this view.
                    if (lifecycle.currentState === Lifecycle.State.STARTED
                        || lifecycle.currentState === Lifecycle.State.RESUMED) {
                        view!!.findViewById<RelativeLayout>(R.id.rl_root).removeView(overlay)
                        initChat()
                    }
                }
            })
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(alphaAnimation, animator)
            // Sets the duration on the set, so the fade and the reveal both run for 180 ms.
            animatorSet.duration = 180
            animatorSet.start()
        } else {
            initChat()
        }
    }

    private fun initChat() {
        ChatConfig.isOpened = true

        keyboardObserver = Observer {
            // The script is notified only for heights above 200 or below 50. Heights from 50 to
            // 200 inclusive are skipped, though pads still re-translate for them.
            if (it.second > 200 || it.second < 50) {
                view!!.findViewById<MyWebView>(R.id.webview).evaluateJs("onKeyboardChanged();")
            }
            if (isPad) {
                updateWebViewTranslation(it.second)
            }
        }
        // Uses the activity as lifecycle owner, which is why onDestroyView has to remove the
        // observer itself.
        App.getInstance().mainActivity?.viewModel?.observeKeyBoard?.observe(activity as BaseActivity, keyboardObserver!!)
        // Posted so clearNotifications runs after the web view's pending layout work.
        view!!.findViewById<MyWebView>(R.id.webview).post {
            ChatConfig.instance.clearNotifications()
        }
        ChatService.setActive(false)
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).setRetryClickListener {_ ->
            loadChatData()
        }
        if (context != null) {
            LanguageUtil.applyLanguage(context!!)
        }
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        val webview = view?.findViewById<MyWebView>(R.id.webview)
        // loadChatData is reached only when both views exist, so a missing view leaves the chat
        // unloaded.
        if (toolbar != null && webview != null) {
            toolbar.setTitle(R.string.take_a_look)
            toolbar.visibility = View.VISIBLE
            loadChatData()
        }
    }

    /**
     * Plays the reveal in reverse, from the diagonal radius to 0, while an overlay fades in. It
     * then sets finished and calls onBackPressed. A zero revealX or pre-Lollipop device exits at
     * once.
     */
    private fun exitWithReveal() {
        if (revealX == 0) {
            finished = true
            activity?.onBackPressed()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // revealAnimator is cleared only when the root view is detached, so the exit animation
            // can start at most once per fragment. Repeated back presses return here.
            if (revealAnimator != null) {
                return
            }
            revealAnimator = AnimatorSet()
            val overlay = View(context)
            if (AppSettings.isNightMode()) {
                overlay.setBackgroundColor(resources.getColor(R.color.view_overlay_night_mode))
            } else {
                overlay.setBackgroundColor(resources.getColor(R.color.view_overlay_day_mode))
            }
            overlay.alpha = 0f
            val screenWidth = DisplayUtil.getRealScreenWidth(context)
            val screenHeight = DisplayUtil.getRealScreenHeight(activity)
            view!!.findViewById<RelativeLayout>(R.id.rl_root).addView(overlay, ViewGroup.LayoutParams(-1, -1))
            val alphaAnimation = ValueAnimator.ofFloat(0f, 1f)
            alphaAnimation.addUpdateListener { animation -> overlay.alpha = animation.animatedValue as Float}
            //Android native animator
            if (view == null || view?.findViewById<RelativeLayout>(R.id.rl_root) == null || view?.findViewById<RelativeLayout>(R.id.rl_root)?.isAttachedToWindow != true) {
                view?.findViewById<RelativeLayout>(R.id.rl_root)?.removeView(overlay)
                revealAnimator = null
                finished = true
                activity?.onBackPressed()
                return
            }
            val animator = ViewAnimationUtils.createCircularReveal(view?.findViewById<RelativeLayout>(R.id.rl_root), revealX, revealY,
                Math.hypot(screenWidth.toDouble(), screenHeight.toDouble()).toFloat(), 0f)
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The root is hidden when the reveal ends, so it does not reappear at full
                    // size before the back press removes the fragment.
                    view!!.findViewById<RelativeLayout>(R.id.rl_root).visibility = View.INVISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.rl_root).removeView(overlay)
                    finished = true
                    activity?.onBackPressed()
                }
            })
            revealAnimator?.playTogether(alphaAnimation, animator)
            // The exit runs for 150 ms with easing at both ends, 30 ms shorter than the entry.
            revealAnimator?.duration = 150
            revealAnimator?.interpolator = AccelerateDecelerateInterpolator()
            revealAnimator?.start()
        } else {
            finished = true
            activity?.onBackPressed()
        }

    }

    /**
     * Marks the chat hidden for dismissals that bypass the dismiss override.
     */
    override fun onDismiss(dialog: DialogInterface) {
        markChatHidden()
        super.onDismiss(dialog)
    }

    /**
     * Shows this chat in place of any chat already on screen.
     */
    fun closeAndGo(fragmentManager: FragmentManager) {
        // Delegates entirely to showDialog, with no extra removal logic here.
        showDialog(fragmentManager)
    }

    companion object {

        /**
         * The chat to open, as newInstance gives it.
         */
        fun getCurrent(): ChatFragment? = newInstance()

        /**
         * Returns null while UserContext reports the user as disabled. Otherwise the arguments
         * bundle is empty, so revealX and revealY read as 0 and neither reveal animation runs.
         */
        fun newInstance(): ChatFragment? {
            if (UserContext.getInstance().isDisabled) {
                return null
            }

            val args = Bundle()
            val f = ChatFragment()
            f.arguments = args
            return f
        }
    }
}
