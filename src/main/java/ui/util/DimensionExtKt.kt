package ui.util

/**
 * @return converted value in pixels from this DP value
 */
fun Int.dpToPx(): Int = dpToPx

/**
 * @return converted value in pixels from this DP value
 */
fun Float.dpToPx(): Int = dpToPx

/**
 * @return converted value in DP from this pixel value
 */
fun Int.pxToDp(): Int = pxToDp

/**
 * @return converted value in DP from this pixel value
 */
fun Float.pxToDp(): Int = pxToDp

/**
 * @return converted value in DP from this pixel value, for any number type
 */
fun Number.pxToDp(): Int = toFloat().pxToDp
