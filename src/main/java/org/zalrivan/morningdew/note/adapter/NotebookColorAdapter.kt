/*
 * Offers a fixed palette of ten hex colors as round swatches and marks the one equal to
 * selectedColor with a check view. Rows read their color from colors by position, not from the
 * submitted item. A click stores the tapped color and requests a payload rebind of every row, so
 * only the check marks change and the swatch drawables are kept.
 */
package org.zalrivan.morningdew.note.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.visible
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.toArgbHex
import ui.util.dpToPx
import ui.util.setOnClick

class NotebookColorAdapter : BaseListAdapter<String>() {
  override fun getLayoutId(): Int {
    return R.layout.item_notebook_bg
  }

  /**
   * Six hex digits without alpha; the default is the last palette entry. Assigning it does not
   * refresh the rows by itself.
   */
  var selectedColor: String = "959595"
  val colors = listOf(
      "F2A184", "EE8585", "EB98CC", "B69AE6", "8180F1", "96B5E7", "87D1F0", "86CBC2", "9ACD94",
      "959595"
  )

  init {
    submitList(colors)
  }

  /**
   * Builds an oval with the same color at both gradient ends, so it draws as a flat 23 dp circle.
   */
  fun makeColorDrawable(color: Int): GradientDrawable {
    val shapeDrawable = ShapeDrawable()
    val drawable = GradientDrawable(
        GradientDrawable.Orientation.TL_BR, intArrayOf(color, color)
    )
    drawable.shape = GradientDrawable.OVAL
    val size = 23f.dpToPx()
    drawable.setSize(size, size)
    return drawable
  }

  override fun onBind(holder: BaseViewHolder, item: String) {
    // Passes an empty payload list, which makes this a full bind that also draws the swatch.
    onBindViewHolder(holder, holder.relativePosition, mutableListOf())
  }

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
    holder.itemView
        .findViewById<ImageView>(R.id.iv_selected)
        .visibility = if (colors[position] == selectedColor) View.VISIBLE else View.GONE
    // Only a full bind rebuilds the swatch; the payload binds started by a click reach only the
    // check visibility above.
    if (payloads.isEmpty()) {
      holder.itemView
          .findViewById<AppCompatImageView>(R.id.iv_color_bg)
          .setImageDrawable(
              makeColorDrawable(Color.parseColor(colors[position].toArgbHex()))
          )
    }
    holder.itemView.setOnClick {
      val previous = holder.itemView.findViewById<ImageView>(R.id.iv_selected)
      previous.visible()
      selectedColor = colors[holder.relativePosition]
      notifyItemRangeChanged(0, colors.size, "iv_selected")
    }
  }
}
