/*
 * Lists the supported locales with a check box on the one in use, and when a different locale is
 * tapped it logs the choice, stores it under "app_locale" in the default shared preferences,
 * clears Glide's memory cache and the chat notifications and state, then relaunches the app after
 * 500 ms. The anonymous adapter keeps the checked row's position in cur, which is set while
 * binding and moved on each tap. On pads, the toolbar's navigation button switches back to
 * SettingFragment through MainActivity's view model, and back navigation is turned off.
 */
package org.zalrivan.morningdew.more

import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import com.blankj.utilcode.util.AppUtils
import java.util.Locale
import kotlinx.android.synthetic.main.f_language.*
import org.zalrivan.morningdew.ext.runOnMainThreadDelayed
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.GlideApp
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LocaleUtil
import org.lorsavan.livechat.ChatConfig

class LanguageFragment : BaseFragment() {

    override val layoutId: Int = R.layout.f_language

    override fun initData() {}

    override fun initView() {
        val locales = LocaleUtil.getSupportedLocales()
        val curLocale = LocaleUtil.getCurrentLocale()
        rv_list.adapter = object : BaseListAdapter<Locale>(locales) {

            override fun getLayoutId(): Int
                = R.layout.i_locale

            // Adapter position of the checked locale
            private var cur = 0

            override fun convert(holder: BaseViewHolder, item: Locale) {
                holder.setText(R.id.tv_name, LocaleUtil.getLocaleDisplayName(item))
                // Locales are matched by their toString form, such as "en_US", so two Locale
                // objects with the same language and country count as the same.
                val isCur = curLocale.toString() == item.toString()
                holder.getView<CheckBox>(R.id.cb_select).apply {
                    this.isChecked = isCur
                }
                if (isCur) {
                    // This only records the row of the locale the screen opened with, because
                    // curLocale is captured once in initView.
                    this.cur = holder.adapterPosition
                }
                // The listener passes the opening locale, not the tapped item, and onItemClick
                // looks up the tapped locale by its adapter position.
                holder.itemView.setOnClickListener {
                    onItemClick(holder, curLocale)
                }
            }

            private fun onItemClick(holder: BaseViewHolder, curLocale: Locale) {
                // If the previously checked row is on screen, it is unchecked directly. Otherwise
                // notifyItemChanged makes it rebind with the right state when it is scrolled back
                // into view.
                val old =
                    rv_list.findViewHolderForAdapterPosition(cur) as BaseViewHolder?
                if (old != null) {
                    old.getView<CheckBox>(R.id.cb_select).isChecked = false
                } else {
                    notifyItemChanged(cur)
                }
                holder.getView<CheckBox>(R.id.cb_select).isChecked = true
                cur = holder.adapterPosition

                // If the tapped locale is the one already in use, only the check mark moves:
                // nothing is saved or logged, and the app is not restarted.
                if (curLocale == LocaleUtil.getSupportedLocales()[cur]) {
                    return
                }
                // When the fragment is detached, the preference is not written, but the cache and
                // chat clearing and the restart still run.
                if (activity != null) {
                    GAEventSendUtil.logSetLanguage(
                        LocaleUtil.toLocaleCode(LocaleUtil.getSupportedLocales()[cur])
                    )
                    // Remember the chosen locale.
                    PreferenceManager.getDefaultSharedPreferences(activity!!.applicationContext)
                        .edit()
                        .putString(
                            "app_locale",
                            LocaleUtil.getSupportedLocales()[cur].toString()
                        )
                        .apply()
                }

                if (context != null) {
                    WebView(context!!).destroy()
                }

                // Session and chat state are cleared before restartApp is posted with a 500 ms delay.
                GlideApp.get(App.getInstance()).clearMemory()
                ChatConfig.run {
                    clearNotifications()
                    clearChatState()
                }
                runOnMainThreadDelayed(500, {
                    restartApp()
                })
            }

            // AppUtils.relaunchApp(true) starts the launcher activity again and kills the current
            // process.
            private fun restartApp() {
                AppUtils.relaunchApp(true)
            }
        }

        onFragmentReady()
        if (isPad) {
            toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        }
    }

    private fun onNavigationClick(view: View) {
        // The click is ignored unless the host is MainActivity.
        if (activity is MainActivity) {
            (activity as MainActivity).viewModel.fragmentSwitch().value = Pair("normal", SettingFragment::class.java)
        }
    }

    /**
     * Back navigation is on for phones and off on pads, where the toolbar button handles
     * navigation instead.
     */
    override val isBackNavEnabled: Boolean get() = !isPad

}
