package util.anim

import android.os.Handler
import android.os.Looper

/**
 * Posts work to the main thread, after what is already queued there.
 */
open class AnimHelper {

    private val handler = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        handler.post(action)
    }

    companion object {
        /**
         * The status bar is drawn over the content from KitKat on.
         */
        @JvmStatic
        fun isStatusBarTranslucent(): Boolean =
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT

        /**
         * Touch handling needs the compat path before Lollipop.
         */
        @JvmStatic
        fun needsTouchCompat(): Boolean =
            android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
    }
}
