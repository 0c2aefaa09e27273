/*
 * Fills one TextView with account and streak details: login state, continuous and total days from
 * LifeTree, and the last login and current time. Each time is shown as raw milliseconds followed
 * by its formatted date.
 */
package org.zalrivan.morningdew.more

import android.view.View
import android.widget.TextView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.ext.formatDate
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.lifeTree.LifeTree

/**
 * 展示用户信息页面
 */
class ShowUserInfoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_show_user_info
    override fun initViews() {
        // The model is read once when the views are set up, so the text is not refreshed while the
        // activity is open.
        val tempModel = LifeTree.getInstance().model
        val text = StringBuilder()
            .append("状态是否在线：${UserContext.instance.isLoggedIn}\n")
            .append("连续天数：${tempModel.lifeTree.continuousDays}\n")
            .append("总天数：${tempModel.lifeTree.totalDays}\n")
            .append("上次登录时间：${tempModel.lastDate} ${tempModel.lastDate.formatDate()}\n")
            .append("当前系统时间：${System.currentTimeMillis()} ${System.currentTimeMillis().formatDate()}\n")
        (findCachedView(R.id.tv_user_info) as TextView).text = text
    }

    /**
     * Keeps views already found by id; entries are never removed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Checks the cache before findViewById, and caches only non-null results, so a failed lookup
     * can be retried.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = findViewById<View>(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
        }
        return cachedView
    }
}
