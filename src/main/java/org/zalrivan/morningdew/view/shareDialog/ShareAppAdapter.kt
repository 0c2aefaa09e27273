/*
 * RecyclerView adapter that shows each AppInfo as a TextView with its icon above its label. A tap
 * sends a copy of the share intent to that app's activity, falls back to the system chooser if
 * this fails, then dismisses the owning dialog. A single icon size, taken from the first app's
 * icon and cached, is applied to every row.
 */
package org.zalrivan.morningdew.view.shareDialog

import android.content.ComponentName
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import model.AppInfo
import org.zalrivan.morningdew.R

class ShareAppAdapter(
    private val appInfos: List<AppInfo>,
    private val shareIntent: Intent,
    private val dialog: ShareSheetDialog?
) :
    RecyclerView.Adapter<ShareAppAdapter.AppInfoViewHolder>() {

    /**
     * 0 means not yet computed. Once set, the size is reused for every row.
     */
    private var iconWidth: Int = 0
    private var iconHeight: Int = 0
    private val maxIconWidth: Int = SizeUtils.dp2px(56f)
    private val maxIconHeight: Int = SizeUtils.dp2px(48f)

    /**
     * Size comes from minimumWidth, so height equals width and icons are square. For example, at
     * density 2 the limits are 112 and 96 px: width 120 gives 112, 100 gives 96, 80 stays 80. An
     * icon width of 0 leaves the cache empty, so it is recomputed on each call.
     */
    private fun getIconHeight(): Int {
        if (iconHeight == 0) {
            val w = appInfos[0].icon!!.minimumWidth
            iconHeight = w
            if (w > maxIconWidth) {
                iconHeight = maxIconWidth
            } else if (w > maxIconHeight) {
                iconHeight = maxIconHeight
            }
        }
        return iconHeight
    }

    private fun getIconWidth(): Int {
        if (iconWidth == 0) {
            // appInfos[0] is only read from onBindViewHolder, which runs only when the list has
            // items.
            val w = appInfos[0].icon!!.minimumWidth
            iconWidth = w
            if (w > maxIconWidth) {
                iconWidth = maxIconWidth
            } else if (w > maxIconHeight) {
                iconWidth = maxIconHeight
            }
        }
        return iconWidth
    }

    private fun launchActivity(
        packageName: String?,
        className: String?,
        holder: AppInfoViewHolder
    ) {
        try {
            val componentName = ComponentName(packageName!!, className!!)
            // The clone keeps the flags and component off the shared intent, so the chooser
            // fallback gets the original unaddressed intent.
            val clone = shareIntent.clone() as Intent
            // Assigning flags replaces any flags the caller set on the intent; the next line adds
            // more.
            clone.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            clone.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            clone.component = componentName
            holder.textView.context.startActivity(clone)
        } catch (e: Exception) {
            // Falls back to the system chooser when the chosen app cannot be started.
            try {
                holder.textView.context.startActivity(
                    Intent.createChooser(shareIntent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e2: Exception) {
                // no app can take the share
            }
        }
        // Dismissal happens whether the direct launch, the chooser or neither succeeded.
        dialog?.dismiss()
    }

    override fun onBindViewHolder(holder: AppInfoViewHolder, position: Int) {
        val appInfo = appInfos[position]

        holder.textView.text = appInfo.label
        val dr = appInfo.icon!!
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be set
        // before the call.
        dr.setBounds(0, 0, getIconWidth(), getIconHeight())
        holder.textView.setCompoundDrawables(null, dr, null, null)
        // The listener is replaced on every bind, so a recycled holder launches the app it
        // currently shows.
        holder.textView.setOnClickListener {
            launchActivity(appInfo.packageName, appInfo.className, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppInfoViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_share_bottom_sheet,
                parent,
                false
            )
        return AppInfoViewHolder(itemView)
    }

    override fun getItemCount() = appInfos.size

    inner class AppInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout's root must be a TextView, or this cast throws.
         */
        val textView: TextView = itemView as TextView
    }
}
