/*
 * Renders one day's content entries as rows labelled as video or reading. Whether a row is
 * interactive depends on editMode, set by the owner, and on the item's status: only in edit mode
 * with a non-zero status is the row dark, fully opaque and clickable, passing the whole list and
 * the tapped item to listener. The checkbox is checked only for status 2 and is visible only in
 * edit mode.
 */
package org.zalrivan.morningdew.plan.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.hide as b
import com.blankj.utilcode.util.visible as g
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.PlanContent
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.base.BaseViewHolder
import org.zalrivan.morningdew.ext.isClickAllowed

class PlanContentAdapter(list : List<PlanContent>) : BaseListAdapter<PlanContent>(list) {

    var editMode : Boolean = false
    /**
     * Must be assigned before an editable row is tapped; reading it while uninitialised throws, as
     * with any lateinit property.
     */
    lateinit var listener: PlanContentListener

    override fun setItems(list: List<PlanContent>?) {
        super.setItems(list)
        // Rebinds every row after the base class takes the new list.
        notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.item_plan_content
    }

    override fun onBind(holder: BaseViewHolder, item: PlanContent) {
        // Any type other than the exact string "video" gets the reading label.
        if (item.type == "video") {
            holder.setText(R.id.item_text, context.getString(R.string.text_video)+" "+item.title)
        } else {
            holder.setText(R.id.item_text, context.getString(R.string.text_read)+" "+item.title)
        }
        if (editMode && item.status!=0) {
            holder.getView<TextView>(R.id.item_text).setTextColor(
                ContextCompat.getColor(context, R.color.color_222222)
            )
            holder.getView<CheckBox>(R.id.item_radiobutton).alpha = 1f
            holder.getView<View>(R.id.item_controller).isClickable = true
            holder.getView<View>(R.id.item_controller).isFocusable = true
            holder.getView<View>(R.id.item_text).isEnabled = true
            holder.getView<View>(R.id.item_text).isFocusable = true
            holder.setItemClickListener(R.id.item_controller) {
                if (listener!=null && isClickAllowed()) {
                    listener.onPlanContentSelected(dataList, item)
                }
            }
        } else {
            // Rows outside edit mode, or with status 0, are greyed, have their checkbox faded to
            // 20% opacity, and have controller and text made non-clickable and non-focusable;
            // these are set on every bind because row views are recycled.
            holder.getView<TextView>(R.id.item_text).setTextColor(
                ContextCompat.getColor(context, R.color.color_999999)
            )
            holder.getView<CheckBox>(R.id.item_radiobutton).alpha = .2f
            holder.getView<View>(R.id.item_controller).isClickable = false
            holder.getView<View>(R.id.item_controller).isFocusable = false
            holder.getView<View>(R.id.item_text).isEnabled = false
            holder.getView<View>(R.id.item_text).isFocusable = false

        }
        // Set in both modes, so a hidden checkbox still carries the item's status.
        holder.getView<CheckBox>(R.id.item_radiobutton).isChecked = item.status==2
        if (editMode) {
            holder.getView<View>(R.id.item_radiobutton).g()
        } else {
            holder.getView<View>(R.id.item_radiobutton).b()
        }
    }

}
