package org.zalrivan.morningdew.ext

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import org.zalrivan.morningdew.util.DisplayUtil
import org.zalrivan.morningdew.util.DrawableTintUtil

fun CharSequence?.hasContent(): Boolean = !isNullOrEmpty()

fun CharSequence?.hasText(): Boolean = !isNullOrEmpty()

fun <T> isEmptyOrNull(list: List<T>?): Boolean = list.isNullOrEmpty()

/**
 * Runs [block] when this is true; returns this.
 */
fun Boolean.ifTrue(block: () -> Unit): Boolean {
    if (this) block()
    return this
}

fun Boolean.invokeIfTrue(block: () -> Unit): Boolean = ifTrue(block)

@JvmName("invokeIfTrueOf")
fun invokeIfTrue(condition: Boolean, block: () -> Unit): Boolean = condition.ifTrue(block)

/**
 * A CSS rgba() value of this colour.
 */
fun Int.toRgbaString(): String =
    "rgba(${Color.red(this)},${Color.green(this)},${Color.blue(this)},${Color.alpha(this) / 255f})"

@JvmName("toRgbaStringOf")
fun toRgbaString(color: Int): String = color.toRgbaString()

/**
 * "#AARRGGBB" for Color.parseColor from a stored hex colour without '#'; six digits get full alpha.
 */
fun String.toArgbHex(): String = if (length == 6) "#FF$this" else "#$this"

/**
 * Sets the text colour and tints the compound drawables of every view.
 */
fun setTextAndDrawableColors(textColor: Int, drawableColor: Int, views: Array<TextView>) {
    views.forEach { DrawableTintUtil.setTextColorAndTint(it, textColor, drawableColor) }
}
