// Stand-in for android-youtube-player's utils (the app's fork is not served): dp to px and time labels.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils

import android.content.res.Resources
import java.util.Locale

object DimensionUtils {

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** Whole seconds as m:ss, e.g. 212.7 gives "3:32". */
    @JvmStatic
    fun formatTime(locale: Locale, timeInSeconds: Float): String {
        val minutes = (timeInSeconds / 60).toInt()
        val seconds = (timeInSeconds % 60).toInt()
        return String.format(locale, "%d:%02d", minutes, seconds)
    }
}
