/*
 * Plain holder that exposes the inflated item view as an overridable rootView.
 */
package org.lorsavan.screenadapt.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ScreenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open val rootView: View = itemView
}
