/*
 * Shows the about screen: the app version, links to the terms of use and privacy policy, and a
 * button that asks MainActivity to navigate to LicenseFragment. Logo and spacer sizes come from
 * the screen width. Pads use ScreenAdapt height adjusters and phones use fixed pixel sizes.
 * Because onHiddenChanged calls initView again each time the fragment is shown, all of this setup,
 * click handlers included, is redone then.
 */
package org.zalrivan.morningdew.more

import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.util.PolicyLinkUtil
import org.zalrivan.morningdew.ext.showMessage
import org.lorsavan.screenadapt.adapt.HeightAdjuster
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import ui.util.pxToDp
import ui.util.setOnClick

class AboutAppFragment : BaseFragment() {

    override val layoutId get() = R.layout.fragment_about_app

    override fun initData() = Unit

    override fun initView() {
        view?.findViewById<TextView?>(R.id.tv_terms_use)?.setOnClick {
            PolicyLinkUtil.getTermsOfUseUrl().showMessage()
        }
        view?.findViewById<TextView?>(R.id.tv_privacy_policy)?.setOnClick {
            PolicyLinkUtil.getPrivacyPolicyUrl().showMessage()
        }
        view?.findViewById<TextView?>(R.id.tv_source_license)?.setOnClick {
            // Under any host other than MainActivity the click does nothing.
            if(activity is MainActivity) {
                val action = (activity as MainActivity).viewModel.navigation
                action.setValue(Pair("normal", LicenseFragment::class.java))
            }
        }

        showAppVersion()
        onFragmentReady()
        val minWidth = minScreenWidth
        val maxWidth = maxScreenWidth
        if (isPad) {
            val screenAdapt = ScreenAdapt()
            val topPort = requireView().findViewById<Space>(R.id.gl_top)
            // Each spacer gets lower and upper bounds at the same share of the smallest and
            // largest screen width, passed through pxToDp. With widths of 1200 and 1920 px, the
            // top spacer gets 72 and 115.2 px before conversion.
            screenAdapt.addAdapter(HeightAdjuster(topPort, (minWidth * 0.06).toFloat().pxToDp, (maxWidth * 0.06).toFloat().pxToDp))
            val mid = requireView().findViewById<Space>(R.id.space_middle)
            screenAdapt.addAdapter(HeightAdjuster(mid, (minWidth * 0.12).toFloat().pxToDp, (maxWidth * 0.12).toFloat().pxToDp))
            screenAdapt.refreshAll()
            this.screenAdapt = screenAdapt
        } else {
            view?.findViewById<ImageView>(R.id.iv_logo)?.apply {
                val lp = layoutParams
                // The logo becomes a square a quarter of the smallest width, for example 270 px
                // when that width is 1080 px.
                lp.height = (minWidth * 0.25).toInt()
                layoutParams = lp
            }
            view?.findViewById<ImageView>(R.id.iv_logo)?.apply {
                val lp = layoutParams
                lp.width = (minWidth * 0.25).toInt()
                layoutParams = lp
            }
            view?.findViewById<Space?>(R.id.gl_top)?.layoutParams?.apply {
                // Phone spacers use the largest width: 1920 px gives 96 px at the top and 192 px
                // in the middle.
                height = (maxWidth * 0.05).toInt()
            }
            view?.findViewById<Space?>(R.id.space_middle)?.layoutParams?.apply {
                height = (maxWidth * 0.1).toInt()
            }
        }
    }

    override val isBackNavEnabled get() = !isPad

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isViewCreated && !hidden) {
            initView()
            initData()
        }
    }

    /**
     * Reads versionName for this app's own package. If the lookup fails, the trace is printed and
     * the version text keeps whatever it showed before.
     */
    private fun showAppVersion() {
        try {
            val packageManager = App.instance.packageManager
            val packageInfo = packageManager.getPackageInfo(App.instance.packageName, 0)
            view?.findViewById<TextView?>(R.id.tv_app_version)?.text =
                getString(R.string.version_, packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
}
