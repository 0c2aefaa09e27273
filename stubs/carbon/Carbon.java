// Stand-in for the Carbon UI library's (tk.zielony:carbon, not served) global flags and shared drawing constants.
package carbon;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

public class Carbon {
    /** Left non-final: the app flips it by reflection. */
    public static boolean IS_LOLLIPOP_OR_HIGHER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Clears the pixels it is drawn over; used to cut rounded corners out of a view. */
    public static final PorterDuffXfermode CLEAR_MODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private Carbon() {
    }
}
