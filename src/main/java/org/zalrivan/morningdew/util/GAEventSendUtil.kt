/*
 * Reports screen views and user actions to the analytics object held by App.instance. enterScreen
 * turns a page class into a screen name, reports it, and pushes the class and its type onto two
 * parallel lists capped at five entries. leaveScreen pops that entry only when it is on top and
 * re-reports whatever is now beneath it, so the two calls are meant to be paired for each screen.
 * Most log methods build a Bundle of labelled parameters and pass it to sendEvent, which adds the
 * saved locale code before logging; logSetLanguage logs directly instead. The send and track
 * methods at the end only forward to these. All state sits in the companion object and is shared
 * by every caller in the process.
 */
package org.zalrivan.morningdew.util

import android.os.Bundle
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.config.NoteSortType
import org.zalrivan.morningdew.find.FindFragment
import org.zalrivan.morningdew.find.FindSearchActivity
import org.zalrivan.morningdew.find.YoutubeActivity
import org.zalrivan.morningdew.home.ArticleDetailActivity
import org.zalrivan.morningdew.home.HomeFragment
import org.zalrivan.morningdew.home.HomeListActivity
import org.zalrivan.morningdew.home.ScriptureDetailActivity
import org.zalrivan.morningdew.livechat.ChatFragment
import org.zalrivan.morningdew.more.AboutAppFragment
import org.zalrivan.morningdew.more.AboutUsFragment
import org.zalrivan.morningdew.more.FeedbackFragment
import org.zalrivan.morningdew.more.LanguageFragment
import org.zalrivan.morningdew.more.LicenseFragment
import org.zalrivan.morningdew.more.LifeTreeDetailFragment
import org.zalrivan.morningdew.more.MoreFragment
import org.zalrivan.morningdew.more.MyCollectionFragment
import org.zalrivan.morningdew.more.MyTagFragment
import org.zalrivan.morningdew.more.PrivacyFragment
import org.zalrivan.morningdew.more.SettingFragment
import org.zalrivan.morningdew.more.ShareAppFragment
import org.zalrivan.morningdew.note.CreateBookFragment
import org.zalrivan.morningdew.note.CreateNoteFragment
import org.zalrivan.morningdew.note.EditNoteFragment
import org.zalrivan.morningdew.note.NoteFragment
import org.zalrivan.morningdew.note.NoteListFragment
import org.zalrivan.morningdew.note.SettingBookFragment
import org.zalrivan.morningdew.note.TagFragment
import org.zalrivan.morningdew.plan.FinishedPlanListActivity
import org.zalrivan.morningdew.plan.PlanDetailArticleActivity
import org.zalrivan.morningdew.plan.PlanDetailFragment
import org.zalrivan.morningdew.plan.PlanDetailStartedFragment
import org.zalrivan.morningdew.plan.PlanFragment
import org.zalrivan.morningdew.plan.PlanListActivity
import org.zalrivan.morningdew.plan.PlanSearchActivity
import org.zalrivan.morningdew.plan.PlanSettingFragment
import org.zalrivan.morningdew.plan.SavedPlanActivity
import org.zalrivan.morningdew.plan.YoutubePlayerNoRecActivity
import org.zalrivan.morningdew.user.LoginFragment
import org.zalrivan.morningdew.user.UserMessageDetailFragment
import org.zalrivan.morningdew.user.UserMessageFragment
import org.zalrivan.morningdew.user.UserProfileFragment
import org.zalrivan.morningdew.user.dataSource.UserContext

/**
 * Only the companion object carries members, so callers use the class name directly and never
 * create an instance.
 */
class GAEventSendUtil {

    companion object {
        // Screens entered most recently, newest last, at most five
        private var screenStack: MutableList<Class<*>> = ArrayList()
        // The type each screenStack entry was entered with, at the same index
        private var typeStack: MutableList<String> = ArrayList()

        // Analytics screen name for each page class
        private val mScreenMap = object: HashMap<Class<*>, String>() {
            // The map is filled once, in the init block of an anonymous HashMap subclass. A class
            // missing from it gets no name from enterScreen unless that method handles it
            // separately, and so it is neither reported nor pushed.
            init {
                put(HomeFragment::class.java, "首页")
                put(PlanFragment::class.java, "计划首页")
                put(FindFragment::class.java, "发现首页")
                put(NoteFragment::class.java, "笔记首页")
                put(MoreFragment::class.java, "更多首页")
                put(ChatFragment::class.java, "在线畅聊页")
                put(LifeTreeDetailFragment::class.java, "生命树详情页")
                put(ScriptureDetailActivity::class.java, "灵修经文阅读页")
                put(ArticleDetailActivity::class.java, "文章阅读页")
                put(YoutubeActivity::class.java, "视频播放页")
                put(FindSearchActivity::class.java, "发现搜索页")
                put(PlanSearchActivity::class.java, "计划搜索页")
                put(PlanListActivity::class.java, "推荐计划列表页")
                put(PlanDetailFragment::class.java, "推荐计划详情页")
                put(PlanDetailStartedFragment::class.java, "进行中的计划详情页")
                put(PlanDetailArticleActivity::class.java, "计划文章阅读页")
                put(YoutubePlayerNoRecActivity::class.java, "计划视频播放页")
                put(PlanSettingFragment::class.java, "计划设置页")
                put(FinishedPlanListActivity::class.java, "已完成计划列表页")
                put(SavedPlanActivity::class.java, "已保存计划列表页")

                put(UserMessageFragment::class.java, "消息列表页")
                put(UserMessageDetailFragment::class.java, "消息查看页")
                put(MyCollectionFragment::class.java, "我的收藏页")
                put(MyTagFragment::class.java, "我的标签页")
                put(SettingFragment::class.java, "设置页")
                put(LanguageFragment::class.java, "语言选择页")
                put(PrivacyFragment::class.java, "隐私与安全页")
                put(FeedbackFragment::class.java, "意见反馈页")
                put(AboutUsFragment::class.java, "关于我们")
                put(AboutAppFragment::class.java, "关于app")
                put(ShareAppFragment::class.java, "分享app")
                put(LicenseFragment::class.java, "开放原始码授权")
                put(LoginFragment::class.java, "用户登录页")
                put(UserProfileFragment::class.java, "用户修改资料页")

                put(CreateBookFragment::class.java, "笔记本创建页")
                put(SettingBookFragment::class.java, "笔记本修改页")
                put(TagFragment::class.java, "笔记标签新增修改页")
                // EditNoteFragment and CreateNoteFragment share one name, so analytics sees them
                // as one screen, while the stack still tells them apart by class.
                put(EditNoteFragment::class.java, "笔记详情页")
                put(CreateNoteFragment::class.java, "笔记详情页")
            }
        }

        /**
         * Every event routed through here gets the 语言 parameter. The bundle passed in is changed
         * in place, not copied.
         */
        private fun sendEvent(eventName: String, params: Bundle) {
            // This value is written after the caller's parameters, so it replaces any 语言 value the
            // caller set.
            params.putString("语言", LocaleUtil.getSavedLocaleCode())
            // Each event is also printed to standard output before it is handed to
            // analytics.logEvent.
            println("GAEventSendUtil bundle: $eventName $params" )
            App.instance.analytics.logEvent(eventName, params)
        }

        /**
         * Resolves a screen name and reports it with setCurrentScreen. When needChangeStack is
         * true, it also records the class and type so that leaveScreen can restore them later.
         * Passing false reports the screen only, which is what leaveScreen relies on.
         */
        fun enterScreen(theClass: Class<*>, needChangeStack: Boolean = true, type: String = "") {
            var name: String? = null
            // If there is no current activity, nothing is reported and both stacks stay unchanged.
            val current = App.instance.getCurrentActivity()
            if (current != null) {
                // HomeListActivity shows three kinds of list, so type chooses the name. Any type
                // other than the scripture or article constant, including the default, gives the
                // video list name.
                if (theClass == HomeListActivity::class.java) {
                    name = when(type){
                        ContentType.scriptureType -> "灵修经文列表页"
                        ContentType.articleType -> "灵修文章列表页"
                        else -> "灵修视频列表页"
                    }
                } else if (theClass == NoteListFragment::class.java) {
                    // For NoteListFragment, the caller's type is used directly as the screen name.
                    name = type
                } else {
                    name = mScreenMap[theClass]
                }

                // A null name means the class is unmapped, so the method ends without reporting or
                // pushing. A later leaveScreen for that class then finds a different top and does
                // nothing.
                if (name != null) {
                    App.instance.analytics.setCurrentScreen(current, name, null)

                    // A class is pushed unless it is already on top, so entering the same screen
                    // twice leaves one entry. NoteListFragment is the exception and is always
                    // pushed, because successive lists differ only by type. For example, with
                    // [Home, NoteList(a)], entering NoteList(b) gives [Home, NoteList(a),
                    // NoteList(b)].
                    if (needChangeStack && (screenStack.size == 0 || screenStack.get(screenStack.size-1) != theClass || theClass == NoteListFragment::class.java)   ) {
                        screenStack.add(theClass)
                        typeStack.add(type)
                        // Both lists are trimmed together so that their indices stay aligned. On a
                        // sixth push, the oldest entry at index 0 is dropped from each, keeping
                        // the five newest.
                        if (screenStack.size > 5) {
                            screenStack.removeAt(0)
                            typeStack.removeAt(0)
                        }
                    }
                }

            }



        }

        // Pops the screen if it is on top and reports the one below it again
        fun leaveScreen(theClass: Class<*>, type: String = "") {
            // An empty stack means nothing was pushed, or everything has already been popped, so
            // there is nothing to restore.
            if (screenStack.size == 0) {
                return
            }
            // A class that is not on top is ignored. This covers screens that were never pushed
            // and screens already dropped by the five-entry trim.
            if (screenStack.get(screenStack.size-1) != theClass) {
                return
            }
            // Popping both lists together keeps each type at the same index as its class. For
            // example, [Home, PlanList, PlanDetail] becomes [Home, PlanList], and PlanList is
            // reported again.
            screenStack.removeAt(screenStack.size-1)
            typeStack.removeAt(typeStack.size-1)
            if (screenStack.size > 0) {
                // Re-reports the screen now on top without pushing it again. The type that screen
                // was entered with is passed along, so a HomeListActivity or NoteListFragment
                // below keeps its own name.
                enterScreen(screenStack.get(screenStack.size-1), false, typeStack.get(typeStack.size-1))
            }
        }

        /**
         * A type of 0 records the home position; any other value records the 更多 position.
         */
        fun logLifeTreeClick(type: Int) {
            val params = Bundle()
            params.putString("位置", if (type == 0) "首页" else "更多")
            sendEvent("生命树点击", params)
        }

        fun logLifeTreeShare() {
            val params = Bundle()
            sendEvent("生命树分享", params)
        }

        fun logHomeMore(type: Int) {
            val params = Bundle()
            // 0 and 1 select the first two category titles; any other value selects the video
            // title.
            params.putString("分类标题", if (type == 0) "灵修经文" else if (type == 1) "最新文章" else "最新视频")
            sendEvent("首页查看更多", params)
        }

        fun logHomeDailyWord() {
            val params = Bundle()
            sendEvent("首页每日神话", params)
        }

        fun logFindMoreCategory(categoryName: String) {
            val params = Bundle()
            params.putString("分类标题", categoryName)
            sendEvent("发现查看更多", params)
        }

        fun logVideoShare(title: String) {
            val params = Bundle()
            params.putString("标题", title)
            sendEvent("视频播放页分享", params)
        }

        fun logSearchClearRecent() {
            val params = Bundle()
            sendEvent("搜索-清除最近搜索", params)
        }

        /**
         * Position codes are 0 to 4, and any other value is recorded as 收藏. logArticleClick uses
         * the same code table.
         */
        fun logVideoClick(title: String, type: Int) {
            val params = Bundle()
            params.putString("标题", title)
            params.putString("位置", when(type){
                0-> "首页"
                1 -> "发现首页"
                2 -> "列表页"
                3 -> "相关推荐"
                4 -> "推送通知"
                else -> "收藏"
            })
            sendEvent("视频点击", params)
        }

        fun logVideoFavorite(title: String) {
            val params = Bundle()
            params.putString("标题", title)
            sendEvent("视频播放页收藏", params)
        }

        fun logArticleReadShare(title: String) {
            val params = Bundle()
            params.putString("标题", title)
            sendEvent("文章阅读页分享", params)
        }

        fun logMessageView(type: Int) {
            val params = Bundle()
            params.putString("位置", if (type == 0) "更多" else "推送通知")
            sendEvent("消息查看", params)
        }

        fun logArticleReadFavorite(title: String) {
            val params = Bundle()
            params.putString("标题", title)
            sendEvent("文章阅读页收藏", params)
        }

        fun logUserSetAvatar() {
            val params = Bundle()
            sendEvent("用户设置头像", params)
        }

        fun logArticleClick(title: String, type: Int) {
            val params = Bundle()
            params.putString("标题", title)
            // These codes match logVideoClick, so callers can pass the same position value for
            // articles and videos.
            params.putString("位置", when(type){
                0-> "首页"
                1 -> "发现首页"
                2 -> "列表页"
                3 -> "相关推荐"
                4 -> "推送通知"
                else -> "收藏"
            })
            sendEvent("文章点击", params)
        }

        fun logUserEditProfile() {
            val params = Bundle()
            sendEvent("用户修改资料", params)
        }

        fun logMessageDelete(type: Int) {
            val params = Bundle()
            // 0 and 1 are the two list deletion gestures; any other value is recorded as deletion
            // from the detail page.
            params.putString("位置", when(type){
                0-> "列表侧滑删除"
                1 -> "列表多选删除"
                else -> "详情页删除"
            })
            sendEvent("消息删除", params)
        }

        fun logLogout() {
            val params = Bundle()
            sendEvent("用户注销登录", params)
        }

        fun logLogin(type: Int) {
            val params = Bundle()
            // Only 0 maps to Facebook; every other value is recorded as Google.
            params.putString("登录方式", if (type == 0) "Facebook" else "Google")
            sendEvent("用户登录", params)
        }

        fun logShareApp() {
            val params = Bundle()
            sendEvent("分享app", params)
        }

        fun logPrivacySetting(status: Boolean, type: Int) {
            val params = Bundle()
            // Here the parameter key itself carries the state, 开启 or 关闭, and the value names the
            // setting. Codes 0 to 2 map to named settings, and any other value maps to crash
            // information.
            params.putString(if (status) "开启" else "关闭", when(type){
                0-> "在线畅聊"
                1 -> "同步数据"
                2 -> "使用数据"
                else -> "崩溃信息"
            })
            sendEvent("设置隐私", params)
        }

        fun logNightModeSetting(status: Boolean) {
            val params = Bundle()
            params.putString("状态", if (status) "开启" else "关闭")
            sendEvent("设置夜间模式", params)
        }

        /**
         * Logs directly instead of going through sendEvent. The bundle therefore carries 当前语言 and
         * 目标语言 but no 语言 key, and it is printed with print, which adds no trailing newline.
         */
        fun logSetLanguage(target: String) {
            val bundle = Bundle()
            bundle.putString("当前语言", LocaleUtil.getSavedLocaleCode())
            bundle.putString("目标语言", target)
            System.out.print("bundle: 设置语言 $bundle")
            App.instance.analytics.logEvent("设置语言", bundle)
        }

        fun logPushNotificationSetting(status: Boolean) {
            val params = Bundle()
            params.putString("状态", if (status) "开启" else "关闭")
            sendEvent("设置推送通知", params)
        }

        fun logSearchSpiritPlan(keyWord: String) {
            val params = Bundle()
            params.putString("关键词", keyWord)
            sendEvent("搜索-灵修计划", params)
        }

        fun logSearchClickRecent() {
            val params = Bundle()
            sendEvent("搜索-点击最近搜索", params)
        }

        fun logSearchFind(keyWord: String) {
            val params = Bundle()
            params.putString("关键词", keyWord)
            sendEvent("搜索-发现", params)
        }

        fun logSpiritArticleClick(title: String, type: Int) {
            val positions = arrayOf("发现首页", "相关推荐", "推送通知", "收藏")
            val params = Bundle()
            params.putString("标题", title)
            // type indexes the four-entry positions array, so it must be 0 to 3. Any other value
            // throws ArrayIndexOutOfBoundsException before any event is sent.
            params.putString("位置", positions[type])
            sendEvent("灵修经文点击", params)
        }

        fun logSetTextBrightness() {
            val params = Bundle()
            sendEvent("阅读设置调节亮度", params)
        }

        fun logSetTextSize(size: Int) {
            val params = Bundle()
            // The value is stored as an Int, not a String like most parameters here.
            // logSetLineSpace and logNoteBookColor do the same.
            params.putInt("值", size)
            sendEvent("阅读设置调节字号", params)
        }

        fun logSetLineSpace(height: Int) {
            val params = Bundle()
            params.putInt("值", height)
            sendEvent("阅读设置行间距", params)
        }

        fun logSetBgColor(bg: Int) {
            val colors = arrayOf("白", "黄", "绿", "黑")
            val params = Bundle()
            // bg must be 0 to 3 to index colors. Any other value throws before logging.
            params.putString("值", colors[bg])
            sendEvent("阅读设置背景颜色", params)
        }

        fun logSpiritPlanClick(title: String, type: Int) {
            val params = Bundle()
            params.putString("标题", title)
            // These codes are numbered differently from the article and video tables: 0 to 5 are
            // listed here, and any other value is recorded as 推送通知.
            params.putString("位置", when(type){
                5 -> "已保存的计划"
                4 -> "已完成的计划"
                3 -> "进行中的计划"
                2 -> "列表页"
                1 -> "推荐计划"
                0 -> "首页"
                else -> "推送通知"
            })
            sendEvent("灵修计划点击", params)
        }

        fun logSpiritPlanProgress() {
            val params = Bundle()
            sendEvent("灵修计划赶上进度", params)
        }

        fun logSpiritPlanReadLater(title: String) {
            val params = Bundle()
            params.putString("标题", title)
            sendEvent("灵修计划先存后读", params)
        }

        fun logSpiritPlanReminder(time: String) {
            val params = Bundle()
            params.putString("时间", time)
            sendEvent("灵修计划提醒", params)
        }

        fun logSpiritPlanShare(title: String) {
            val params = Bundle()
            params.putString("标题", title)
            sendEvent("灵修计划分享", params)
        }

        fun logSpiritPlanStart(title: String) {
            val params = Bundle()
            params.putString("标题", title)
            sendEvent("灵修计划开始计划", params)
        }

        fun logSpiritPlanStop() {
            val params = Bundle()
            sendEvent("灵修计划终止计划", params)
        }

        fun logSpiritPlanMoreCategory(categoryName: String) {
            val params = Bundle()
            params.putString("分类标题", categoryName)
            sendEvent("灵修计划查看更多", params)
        }

        fun logNoteSortMode(type: String) {
            val params = Bundle()
            // type is compared with the NoteSortType constants; any unmatched value is recorded as
            // sorting by title.
            params.putString("排序方式", when(type) {
                NoteSortType.updatedDate-> "按更新日期排序"
                NoteSortType.createdDate -> "按创建日期排序"
                else -> "按标题排序"
            })
            sendEvent("笔记列表排序方式", params)
        }

        fun logNoteSearch(keyword: String) {
            val params = Bundle()
            params.putString("关键词", keyword)
            sendEvent("笔记搜索", params)
        }

        fun logNoteTag(type: String) {
            val params = Bundle()
            params.putString("功能", type)
            sendEvent("笔记标签", params)
        }

        fun logNoteTagFilter() {
            val params = Bundle()
            sendEvent("笔记列表标签筛选", params)
        }

        fun logNoteBookColor(position: Int) {
            val params = Bundle()
            params.putInt("位置", position)
            sendEvent("笔记本设置颜色", params)
        }

        fun logNoteBookCreate() {
            val params = Bundle()
            sendEvent("笔记本创建", params)
        }

        fun logNoteBookDelete() {
            val params = Bundle()
            sendEvent("笔记本删除", params)
        }

        fun logNoteDelete(pos: String) {
            val params = Bundle()
            params.putString("位置", pos)
            sendEvent("笔记删除", params)
        }

        fun logNoteCopy() {
            val params = Bundle()
            sendEvent("笔记创建副本", params)
        }

        fun logNoteEditTool(style: String) {
            val params = Bundle()
            params.putString("工具", style)
            sendEvent("笔记编辑页工具", params)
        }

        fun logNoteCreate(pos: String) {
            val params = Bundle()
            params.putString("位置", pos)
            sendEvent("笔记创建", params)
        }

        fun logNotePickTag() {
            val params = Bundle()
            sendEvent("笔记选择标签", params)
        }

        fun logNotePickBook() {
            val params = Bundle()
            sendEvent("笔记页选择笔记本", params)
        }

        fun logNoteBookSort() {
            val params = Bundle()
            sendEvent("笔记本排序", params)
        }

        fun logChat(pos: String) {
            val params = Bundle()
            // The event records the user id from UserContext alongside the position string.
            params.putString("用户id", UserContext.instance.userId)
            params.putString("位置", pos)
            sendEvent("在线畅聊", params)
        }

        fun logFeedback(type: Int) {
            val params = Bundle()
            // Only 1 is recorded as a program problem; every other value is recorded as a product
            // suggestion.
            params.putString("类型", if (type == 1) "程序问题" else "产品建议")
            sendEvent("意见反馈", params)
        }

        fun logRecommendApp(appName: String) {
            val params = Bundle()
            params.putString("应用名称", appName)
            sendEvent("推荐应用", params)
        }

        // The send*/track* names callers use for the log* events above.
        fun trackScreen(theClass: Class<*>) = enterScreen(theClass)
        /**
         * These aliases add no logic. Each one forwards its arguments unchanged, so the rules of
         * the target method apply.
         */
        fun sendItemClickEvent(type: Int) = logMessageView(type)
        fun sendDeleteEvent(type: Int) = logMessageDelete(type)
        fun sendLoginEvent(type: Int) = logLogin(type)
        fun sendLogoutEvent() = logLogout()
        fun sendSaveProfileEvent() = logUserEditProfile()
        fun sendChangeAvatarEvent() = logUserSetAvatar()
        fun sendRecommendAppClickEvent(appName: String) = logRecommendApp(appName)
        fun sendLiveChatClickEvent(pos: String) = logChat(pos)
        /**
         * sendLiveChatClickEvent and sendChatEvent send the identical event.
         */
        fun sendChatEvent(pos: String) = logChat(pos)
        fun sendLifeTreeClickEvent(type: Int) = logLifeTreeClick(type)
        fun sendShareGrowthEvent() = logLifeTreeShare()
        fun sendShareAppEvent() = logShareApp()
        fun sendPrivacySwitchEvent(status: Boolean, type: Int) = logPrivacySetting(status, type)
        fun sendFcmSwitchEvent(status: Boolean) = logPushNotificationSetting(status)
        fun sendNightModeEvent(status: Boolean) = logNightModeSetting(status)
        fun sendFeedbackEvent(type: Int) = logFeedback(type)
        fun sendTagEvent(type: String) = logNoteTag(type)
        /**
         * The Open and Event forms for articles, videos and scriptures are interchangeable. The
         * scripture forms reach logSpiritArticleClick, so their type must be 0 to 3.
         */
        fun sendArticleOpen(title: String, type: Int) = logArticleClick(title, type)
        fun sendScriptureOpen(title: String, type: Int) = logSpiritArticleClick(title, type)
        fun sendVideoOpen(title: String, type: Int) = logVideoClick(title, type)
        fun sendArticleEvent(title: String, type: Int) = logArticleClick(title, type)
        fun sendVideoEvent(title: String, type: Int) = logVideoClick(title, type)
        fun sendScriptureEvent(title: String, type: Int) = logSpiritArticleClick(title, type)


    }
}
