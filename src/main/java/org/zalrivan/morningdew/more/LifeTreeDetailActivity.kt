/*
 * Hosts LifeTreeDetailFragment in the simple single-fragment layout without adding it to the back
 * stack. The status bar is translucent with alpha 51, and the top inset is ignored so the content
 * draws under the status bar.
 */
package org.zalrivan.morningdew.more

import com.jaeger.library.StatusBarUtil
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.ext.replaceFragment

class LifeTreeDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.ac_simple_fragment

    override fun initViews() {
        StatusBarUtil.setTranslucentForImageView(this, 51, null)
        replaceFragment(LifeTreeDetailFragment(), addToBackStack = false)
    }

    override fun isTopInsetIgnored(): Boolean = true

}
