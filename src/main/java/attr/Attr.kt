package attr

import android.view.View

/**
 * One day/night-dependent attribute of a view (a colour, a drawable...), applied from the current
 * theme.
 */
interface Attr {
    fun apply(view: View)
}
