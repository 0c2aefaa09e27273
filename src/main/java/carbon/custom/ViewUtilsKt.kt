/*
 * View helpers: dp-to-pixel conversion using system display metrics, reading the theme's action
 * bar height, and tinting a drawable or a TextView's text and compound drawables with one colour.
 */
package carbon.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.TextView

import androidx.annotation.ColorInt

fun dpToPx(dp: Int): Int {
    val metrics = Resources.getSystem().getDisplayMetrics()
    // Adding 0.5 before truncating rounds to nearest, so 5dp at density 1.5 gives 7.5 + 0.5 → 8.
    return (dp * metrics.density + 0.5f).toInt()
}

fun Context.getActionBarSize(): Int {
    val array = getTheme().obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
    // Gives 0 when the theme does not define actionBarSize.
    val size = array.getDimension(0, 0f).toInt()
    array.recycle()
    return size
}

fun Drawable.tintDrawable(@ColorInt color: Int): Drawable {
    // SRC_IN keeps the drawable's alpha shape and replaces its colours. The filter is applied to
    // this instance, which is returned for chaining.
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
    return this
}

fun TextView.tintTextViewDrawables(@ColorInt color: Int) {
    setTextColor(color)

    // From API 17 the slots are start, top, end, bottom, so RTL placement is kept; before that
    // they are left, top, right, bottom. Empty slots stay null.
    if (Build.VERSION.SDK_INT >= 17) {
        val drawables = compoundDrawablesRelative
        setCompoundDrawablesRelative(drawables[0]?.tintDrawable(color), drawables[1]?.tintDrawable(color), drawables[2]?.tintDrawable(color), drawables[3]?.tintDrawable(color))
    } else {
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0]?.tintDrawable(color), drawables[1]?.tintDrawable(color), drawables[2]?.tintDrawable(color), drawables[3]?.tintDrawable(color))
    }
}
