/*
 * Shows a fixed palette of ten hex colors as circles and marks the one equal to selectedColor. The
 * adapter submits its own list in init, so callers supply no data. A tap stores the color, rebinds
 * every row with a payload so only the marks change, and then reports the color through
 * onColorSelectedListener.
 */
package org.zalrivan.morningdew.note.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import com.blankj.utilcode.util.visible
import kotlinx.android.synthetic.main.item_note_color.view.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import ui.util.dpToPx
import ui.util.setOnClick

class NoteColorAdapter : BaseListAdapter<String>() {
    override fun getLayoutId() = R.layout.item_note_color

    /**
     * Matching against selectedColor is an exact string compare, so a value such as "#ff00ff" in
     * lower case marks no circle.
     */
    private val colors = listOf("#ADADAD", "#959595", "#303030", "#FD0404", "#FF8003",
        "#C0ED72","#26B450", "#09AFFF", "#8C05FF", "#FF00FF")

    var onColorSelectedListener: ((String) -> Unit)? = null

    /**
     * Defaults to the last palette entry.
     */
    var selectedColor = "#FF00FF"

    init {
        submitList(colors)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        onBindViewHolder(holder, holder.relativePosition, arrayListOf())
    }

    fun createColorDrawable(color: Int): GradientDrawable {
        ShapeDrawable()
        // Both gradient stops are the same color, so the oval is a solid fill.
        return GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(color, color))
            .apply {
                shape = GradientDrawable.OVAL
                // "#FF303030" is the palette's "#303030" with full alpha; only that dark gray gets
                // a 1dp lighter outline so it shows against dark backgrounds.
                if (Color.parseColor("#FF303030") == color) {
                    setStroke(
                        dpToPx(1), Color.parseColor("#FF606060")
                    )
                }
                val size = dpToPx(23F)
                setSize(size, size)
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Runs on every bind, including payload rebinds, so the mark always follows selectedColor.
        holder.itemView.iv_selected.visibility = if(colors[position] == selectedColor) View.VISIBLE else View.GONE
        // The circle drawable is rebuilt only on a full bind.
        if (payloads.isEmpty()) {
            holder.itemView.iv_color_bg.setImageDrawable(createColorDrawable(
                Color.parseColor(colors[position])
            ))
        }
        holder.itemView.setOnClick {
            holder.itemView.iv_selected.run {
                // Shows the mark at once, before the range rebind clears the marks on the other
                // rows.
                this.visible()
            }
            selectedColor = colors[holder.relativePosition]
            // the payload makes a rebind only refresh the selection mark
            notifyItemRangeChanged(0, colors.size, "iv_selected")
            onColorSelectedListener?.invoke(colors[holder.relativePosition])
        }
    }
}
