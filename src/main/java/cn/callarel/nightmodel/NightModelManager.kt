/*
 * Switches the app between day and night themes and keeps registered views and listeners in step.
 * Views and their Attr lists are grouped by the hash code of their activity. applyAll re-applies
 * every group and marks the state, so views attached later are styled at once. setNightMode
 * refreshes activities marked NightModeAware in place, notifies observers, then recreates every
 * other activity and afterwards restores the activity list in a posted task. Observers are held in
 * a map and remove themselves when their lifecycle is destroyed.
 */
package cn.callarel.nightmodel

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.util.LongSparseArray
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.SparseArrayCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import util.anim.AnimHelper
import attr.Attr
import attr.AttrView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ReflectUtils
import com.blankj.utilcode.util.Utils
import org.zalrivan.morningdew.annotation.NightModeAware
import org.zalrivan.morningdew.util.StatusBarUtil
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.base.BaseFontWebViewActivity
import org.zalrivan.morningdew.home.readsetting.ReadSettings
import org.zalrivan.morningdew.util.ActivityOrientationUtil
import org.zalrivan.morningdew.util.AppSettings

object NightModelManager {
    /**
     * Key is Activity.hashCode(); the value holds every AttrView attached for that activity.
     * attachAttrs removes the entry on that activity's ON_DESTROY.
     */
    private val attrViewMaps = SparseArrayCompat<MutableList<AttrView>>()
    /**
     * Stays false until the first applyAll; after that, attachAttrs applies each new view
     * immediately instead of waiting for the next switch.
     */
    private var attrsApplied = false
    /**
     * setNightMode iterates the keys to deliver the new mode, and NightObserve.onDestroy removes
     * its own entry.
     */
    private var observers = mutableMapOf<NightObserve, LifecycleOwner>()

    private fun applyAll() {
        attrsApplied = true
        for (i in 0 until attrViewMaps.size()) {
            // map is used only for its side effect; the resulting list is discarded.
            attrViewMaps.valueAt(i).map {
                it.applyAttrs()
            }
        }
    }

    /**
     * 昼夜转换之后，重写还原activity
     * @param activityList 缓存的之前Activity的列表
     * @param topActivity  之前的最上层的activity
     */
    private fun restoreActivityStack(activityList: List<Activity>, topActivity: Activity) {
        // Replaces ActivityUtils' list with the snapshot taken before the recreate calls, then
        // records topActivity with App.
        ActivityUtils.getActivityList().clear()
        ActivityUtils.getActivityList().addAll(activityList)
        App.instance.recordActivity(topActivity)
    }

    /**
     * 清除 Resources 缓存
     */
    private fun clearResourceCache(activity: AppCompatActivity) {
        try {
            // First tries the activity's own mResources through ReflectUtils; this may be null,
            // which the fallback below handles.
            var mResourcesCache = ReflectUtils.reflect(activity).field("mResources").get<Any?>() as Resources?
            var wrapperClass: Class<*> = activity.javaClass
            // Climbs superclasses to ContextThemeWrapper, which declares mResources. If that class
            // is never reached, the superclass becomes null, the cast throws, and the catch below
            // ends the method.
            while (wrapperClass != ContextThemeWrapper::class.java) {
                wrapperClass = wrapperClass.superclass as Class<*>
            }
            val mResources = wrapperClass.getDeclaredField("mResources")
            mResources.isAccessible = true
            if (mResourcesCache == null) {
                mResourcesCache = mResources.get(activity) as Resources
            }

            val mResourcesImpl =
                mResourcesCache.javaClass.getDeclaredField("mResourcesImpl")
            mResourcesImpl.isAccessible = true
            val resourcesImpl = mResourcesImpl.get(mResourcesCache)

            //缓存的 sPreloadedResources
            val sPreloadedDrawablesField = resourcesImpl.javaClass.getDeclaredField("sPreloadedDrawables")
            // The field is static, so get(null) is used, and both array elements are cleared.
            sPreloadedDrawablesField.isAccessible = true
            //        get static field
            (sPreloadedDrawablesField.get(null) as Array<LongSparseArray<*>>)[0].clear()
            (sPreloadedDrawablesField.get(null) as Array<LongSparseArray<*>>)[1].clear()

            //系统颜色缓存
            val sPreloadedColorDrawablesField = resourcesImpl.javaClass.getDeclaredField("sPreloadedColorDrawables")
            sPreloadedColorDrawablesField.isAccessible = true
            val preloadedColorDrawables = sPreloadedColorDrawablesField.get(null) as LongSparseArray<*>
            preloadedColorDrawables.clear()

            //系统颜色Color缓存
            val sPreloadedColorStateListsField = resourcesImpl.javaClass.getDeclaredField("sPreloadedComplexColors")
            sPreloadedColorStateListsField.isAccessible = true
            (sPreloadedColorStateListsField.get(null) as LongSparseArray<*>).clear()

            //        Resources修改回去
            mResources.set(activity, null)

            ReflectUtils.reflect(activity).field("mResources", null)
            val mTheme = wrapperClass.getDeclaredField("mResources")
            mTheme.isAccessible = true
        } catch (ignored: Exception) {
        }
    }

    /**
     * Appends to the activity's list, creating it when absent. For example, the first view for
     * hash 42 gives [v] and a second gives [v, w]; put then stores the same list again.
     */
    private fun addAttrView(attrView: AttrView, hashCode: Int) {
        val list = (if (attrViewMaps.indexOfKey(hashCode) > -1) attrViewMaps.get(hashCode) else null) ?: mutableListOf()
        list.add(attrView)
        attrViewMaps.put(hashCode, list)
    }

    /**
     * 设置夜间模式
     * @param isNight 如果继承 BaseActivity ，自动处理
     */
    fun setNightMode(isNight: Boolean) {

        // Returns when the requested mode already matches AppSettings, so repeat calls neither
        // clear caches nor recreate activities.
        if (AppSettings.isNightMode() == isNight) {
            return
        }

        StatusBarUtil.setNightMode(isNight)

        // First pass: only NightModeAware activities that are also AppCompatActivity are refreshed
        // in place, in this order: clear caches, reapply day/night, update the status bar.
        ActivityUtils.getActivityList().forEach { activity ->
            if (activity.javaClass.isAnnotationPresent(NightModeAware::class.java)
                && activity is AppCompatActivity
            ) {
                if (activity is MainActivity) {
                    activity.viewModel.setNightModeChanged(true)
                }
                clearResourceCache(activity)
                activity.delegate.applyDayNight()
                StatusBarUtil.update(activity)
                if (activity is BaseActivity) {
                    // The window background is replaced only for BaseActivity screens that are not
                    // transparent and not BaseFontWebViewActivity.
                    if (!ActivityOrientationUtil.isActivityTransparent(activity) && activity !is BaseFontWebViewActivity) {
                        // window background colour resource
                        activity.window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(Utils.getApp(), 2131099678)))
                    }
                    activity.setupStatusBar()
                }
            }
        }

        // Attached views are reapplied after the in-place refreshes, and observers then receive
        // the new value.
        applyAll()

        observers.forEach {
            it.key.onResult?.invoke(isNight)
        }
        // The copy is taken before any recreate so that restoreActivityStack can put back the list
        // as it was.
        val list = mutableListOf<Activity>()
        list.addAll(ActivityUtils.getActivityList())

        val topActivity = ActivityUtils.getTopActivity()
        var needRecreate = false
        // Activities without NightModeAware are recreated rather than refreshed; needRecreate
        // becomes true if at least one is.
        list.forEach { activity ->
            if (!activity.javaClass.isAnnotationPresent(NightModeAware::class.java)) {
                activity.recreate()
                needRecreate = true
            }
        }
        if (needRecreate) {
            // The restore is posted rather than run at once.
            AnimHelper().post {
                restoreActivityStack(list, topActivity)
            }
        }
    }

    /**
     * 开关夜间模式 自动监测当前状态更改夜间模式
     */
    fun toggleNightMode() {
        // before holds the old mode. If it was night, the switch goes to day and applies
        // getThemeType(); if it was day, the switch goes to night and applies getThemeSepia().
        val before = AppSettings.isNightMode()
        setNightMode(!AppSettings.isNightMode())
        if (before) {
            ReadSettings.applyTheme(ReadSettings.getThemeType())
        } else {
            ReadSettings.applyTheme(ReadSettings.getThemeSepia())
        }
    }

    /**
     * Bound to a lifecycle through the OnLifecycleEvent annotation; on ON_DESTROY it drops its
     * callback and leaves the observers map.
     */
    class NightObserve(
        onResult: ((Boolean) -> Unit)? = null
    ) : LifecycleObserver {
        var onResult: ((Boolean) -> Unit)? = onResult

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            onResult = null
            observers.remove(this)
        }

    }

    /**
     * 在必要的View中添加需要修改的Attr
     */
    fun attachAttrs(activity: Activity, view: View?, attrList: List<Attr>) {
        // An empty attrList registers nothing, including no destroy observer.
        if (attrList.isNotEmpty()) {
            val attrView = AttrView(view, attrList)
            // The activity's first attach drops its views again when it is destroyed.
            if (attrViewMaps.indexOfKey(activity.hashCode()) < 0) {
                (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) attrViewMaps.remove(activity.hashCode())
                })
            }
            addAttrView(attrView, activity.hashCode())
            // A null view is still stored; it is skipped here, but applyAll will call applyAttrs
            // on it later.
            if (view != null && attrsApplied) {
                attrView.applyAttrs()
            }
        }
    }

    /**
     * Registers the callback for future switches and also calls it at once with the current mode,
     * so the caller gets its initial state synchronously.
     */
    fun observe(lifecycleOwner: LifecycleOwner, onResult: (Boolean) -> Unit) {
        val observe = NightObserve(onResult)
        lifecycleOwner.lifecycle.addObserver(observe)
        observers[observe] = lifecycleOwner
        onResult(AppSettings.isNightMode())
    }
}
