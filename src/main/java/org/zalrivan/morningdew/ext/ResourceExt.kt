/*
 * Resource lookups that fall back to an application-wide context when the caller gives none.
 */
package org.zalrivan.morningdew.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils
import org.zalrivan.morningdew.app.App

/**
 * 获得color
 */
fun getColor(@ColorRes id: Int, context: Context? = getAppContext()): Int {
    // The default only covers an omitted argument; an explicit null is caught here.
    return ContextCompat.getColor(context ?: getAppContext(), id)
}

/**
 * 获取Drawable
 */
fun getDrawableOrThrow(@DrawableRes id: Int, context: Context?): Drawable {
    // A missing drawable becomes a NullPointerException instead of a null return.
    return ContextCompat.getDrawable(context ?: getAppContext(), id)
        ?: throw NullPointerException("null cannot be cast to non-null type android.graphics.drawable.Drawable")
}

fun getDrawable(@DrawableRes id: Int): Drawable? {
    return ContextCompat.getDrawable(getAppContext(), id)
}

fun resolveThemeDrawable(@AttrRes id: Int, context: Context? = getAppContext()): Drawable? {
    // A null context falls back to Utils.getApp(), then to App.instance.
    val contextToUse = context ?: Utils.getApp() ?: App.instance
    val value = TypedValue()
    // Resolving references makes resourceId point at the drawable behind the theme attribute.
    contextToUse.theme.resolveAttribute(id, value, true)
    return AppCompatResources.getDrawable(contextToUse, value.resourceId)
}
