/*
 * Shows the bundled license.html asset in the web view inherited from the about-us screen. Before
 * formatHtmlContent wraps the HTML, its "colorMainImportant" token is replaced with an RGBA string
 * made from a fixed color int. initData loads the content, and initView keeps the parent's setup
 * but retitles the toolbar. On pads, navigation returns to AboutAppFragment through MainActivity's
 * view model, and back navigation is always enabled.
 */
package org.zalrivan.morningdew.more

import android.view.View
import org.apache.commons.io.IOUtils
import e1.c_2
import kotlinx.android.synthetic.main.f_about_us.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.ext.formatHtmlContent
import org.zalrivan.morningdew.ext.toRgbaString

class LicenseFragment : AboutUsFragment() {

    override val isBackNavEnabled: Boolean get() = true

    override fun initData() {
        activity?.apply { c_2.d(this) }
        // The fragment must be attached here: context!! throws if there is no context.
        val content = IOUtils.toString(context!!.assets.open("license.html"))
        // With a null base URL the page has no origin for resolving relative links, and the
        // content is loaded as UTF-8 text/html.
        wv_content.loadDataWithBaseURL(
            null,
            context!!.formatHtmlContent(
                content.replace("colorMainImportant", (-12091395).toRgbaString()),
                true,
                true
            ),
            "text/html",
            "UTF-8",
            null
        )
    }

    override fun initView() {
        super.initView()
        toolbar.setTitle(getString(R.string.app_license))
        if (isPad) {
            toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        }
    }

    private fun onNavigationClick(view: View) {
        if (activity is MainActivity) {
            (activity as MainActivity).viewModel.fragmentSwitch().value = Pair("normal", AboutAppFragment::class.java)
        }
    }

}
