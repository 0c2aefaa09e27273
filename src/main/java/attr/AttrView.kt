package attr

import android.view.View

/**
 * A view with the attributes NightModelManager re-applies on a day/night switch. A null view is
 * kept but nothing is applied to it.
 */
class AttrView(private val view: View?, private val attrs: List<Attr>) {

    fun applyAttrs() {
        val target = view ?: return
        attrs.forEach { it.apply(target) }
    }
}
