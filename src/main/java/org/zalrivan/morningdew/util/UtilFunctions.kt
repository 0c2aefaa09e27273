package org.zalrivan.morningdew.util

import android.content.Context

/*
 * Top-level forms callers import from this package for functions that live elsewhere.
 */

fun isNightMode(): Boolean = AppSettings.isNightMode()

fun openUrl(url: String?) = LinkOpener.openUrl(url)

fun getStatusBarHeight(context: Context): Int = DisplayUtil.getStatusBarHeight(context)

fun debugLog(obj: Any, msg: Any?) = obj.print(msg)

/**
 * The activity context when there is one, else the application: getAppContext().
 */
val activityOrAppContent: Context
    get() = getAppContext()
