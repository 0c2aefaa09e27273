/*
 * Forwards other names and call forms to functions of this package and its utilities:
 * plain-argument versions of extensions, extension versions of plain functions, and objects for
 * class-style calls. Each one only passes its arguments on and returns what the target returns.
 */
package org.zalrivan.morningdew.ext

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.YoutubeVideoModel
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.util.DrawableTintUtil

/*
 * Functions of this package under the other names and call forms callers use.
 */

fun Context.showContextToast(@StringRes message: Int) = showToast(message)

/**
 * On the JVM the extension above also compiles to showContextToast(Context, int), so this overload
 * needs its own name for the two to coexist.
 */
@JvmName("showContextToastOf")
fun showContextToast(context: Context?, @StringRes message: Int) {
    // A null context shows no toast.
    context?.showToast(message)
}

fun showContextToastMessage(context: Context, message: CharSequence) = context.showToastText(message)

fun showFragmentToastMessage(fragment: Fragment, message: CharSequence) = fragment.showFragmentToastText(message)

fun List<Article>.getVideoListForArticles(lifecycleOwner: LifecycleOwner, listener: (List<Article>) -> Unit) =
    getVideoList(lifecycleOwner, listener)

/**
 * Renamed for the same JVM signature clash with the extension above it.
 */
@JvmName("getVideoListForArticlesOf")
fun getVideoListForArticles(list: List<Article>, lifecycleOwner: LifecycleOwner, listener: (List<Article>) -> Unit) =
    list.getVideoList(lifecycleOwner, listener)

fun Drawable.tintDrawableWithColor(color: Int): Drawable = DrawableTintUtil.tintDrawable(this, color)

/**
 * Renamed for the same clash with the Drawable extension above it.
 */
@JvmName("tintDrawableWithColorOf")
fun tintDrawableWithColor(drawable: Drawable?, color: Int): Drawable? = DrawableTintUtil.tintDrawable(drawable, color)

fun Drawable.tinted(color: Int): Drawable = DrawableTintUtil.tintDrawable(this, color)

fun Toolbar.tintMenuIcons(color: Int) = tintToolbarIcons(color)

fun Drawable.tintDrawableWithStateList(colorStateList: ColorStateList): Drawable =
    DrawableTintUtil.applyTintList(this, colorStateList)

fun canClick(): Boolean = isClickAllowed()

/**
 * This colour resource as a colour, from the app context.
 */
fun Int.getColor(): Int = getColor(this, getAppContext())

fun String.formatArticleViews(): String = formatArticleViews(this)

@JvmName("isNotNullOrEmptyOf")
fun isNotNullOrEmpty(text: CharSequence?): Boolean = text.isNotNullOrEmpty()

fun buildUrl(path: String, url: String): String = path.buildUrl(url)

fun isViewClickAllowed(view: View, millisecond: Int = 1000): Boolean = view.isViewClickAllowed(millisecond)

fun getFirstArticle(model: YoutubeVideoModel): Article = model.getFirstArticle()

fun bindScripture(holder: BaseViewHolder, item: Article, position: Int) = holder.bindScripture(item, position)

fun buildDeviceUrl(path: String, url: String, context: Context): String = path.buildDeviceUrl(url, context)

fun buildQualityUrl(path: String, url: String, context: Context): String = path.buildQualityUrl(url, context)

/**
 * Builds the same URL as buildDeviceUrl from the same arguments.
 */
fun buildThumbnailUrl(path: String, url: String, context: Context): String = path.buildDeviceUrl(url, context)

/**
 * Qualified with the util package, because an unqualified call here would resolve to this function
 * and recurse.
 */
fun getAppContext(): Context = org.zalrivan.morningdew.util.getAppContext()

fun getContext(): Context = org.zalrivan.morningdew.util.getAppContext()

val appContext: Context
    /**
     * The getter would otherwise compile to getAppContext() and clash with the function above.
     */
    @JvmName("appContextValue") get() = org.zalrivan.morningdew.util.getAppContext()

/**
 * Class-style entry points, so callers can write ResourceExt.getColor and StringExt.showMessage.
 */
object ResourceExt {
    fun getColor(id: Int): Int = org.zalrivan.morningdew.ext.getColor(id)
}

object StringExt {
    fun showMessage(message: String) = message.showMessage()
}

object ViewKt {
    /**
     * JvmStatic lets Java call ViewKt.setMargins directly, without going through INSTANCE.
     */
    @JvmStatic
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) = view.setMargins(left, top, right, bottom)
}
