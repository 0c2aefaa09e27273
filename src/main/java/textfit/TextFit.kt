package textfit

import android.util.TypedValue
import android.widget.TextView

/** The page font size that the native title and date sizes are made for. */
private const val BASE_FONT_SIZE = 16f

/**
 * Sets the text to its full designed size, in px.
 */
fun TextView.sizeToFitLarge(size: Float) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
}

/**
 * Scales the designed size (px) by the page's font size, so the native text grows and shrinks with
 * the page text: size 48 px at page size 24 gives 72 px.
 */
fun TextView.sizeToFit(size: Float, fontSize: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, size * fontSize / BASE_FONT_SIZE)
}
