/*
 * Bottom-sheet share panel listing, in a four-column grid, the activities that accept a share
 * intent. ShareIntentBuilder collects a type and extras on an ACTION_SEND intent; createDialog
 * hands that intent to a new dialog and then calls buildContentView, which queries the package
 * manager with it, so setShareIntent must come first. resolveAppInfos turns each match into an
 * AppInfo for ShareAppAdapter, which closes the dialog after a tap. On screens whose smallest
 * width is 600dp or more, onCreate narrows the window and pins it to the bottom centre.
 */
package org.zalrivan.morningdew.view.shareDialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import model.AppInfo
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.ext.getRealScreenWidth

/**
 * 自定义分享面板
 */
class ShareSheetDialog @SuppressLint("InflateParams") constructor(
    private val context: Context
) : BottomSheetDialog(context) {

    /**
     * These stay null until setShareIntent and buildContentView assign them.
     */
    private var titleView: TextView? = null
    private var shareIntent: Intent? = null
    private var packageManager: PackageManager? = null

    /**
     * Skips any match whose activity name contains the clipboard activity name, then loads each
     * label and icon, so packageManager must be set before this is called.
     */
    private fun resolveAppInfos(appResolveInfoList: MutableList<ResolveInfo>): MutableList<AppInfo> {
        val appInfoList = mutableListOf<AppInfo>()
        (appResolveInfoList.filter {
            !it.activityInfo.name.contains("com.google.android.apps.gmm.sharing.SendTextToClipboardActivity")
        }.toList() as List<ResolveInfo>).forEach {
            val info = AppInfo()
            info.packageName = it.activityInfo.packageName
            info.className = it.activityInfo.name
            info.label = it.loadLabel(packageManager!!).toString()
            info.icon = it.loadIcon(packageManager)
            appInfoList.add(info)
        }
        return appInfoList
    }

    @SuppressLint("InflateParams")
    fun buildContentView() {
        val layoutInflater = LayoutInflater.from(context)
        // The view is inflated against the decor view for layout params but not attached;
        // setContentView attaches it below.
        val contentView: View =
            layoutInflater.inflate(
                R.layout.bottom_sheet_custom_share,
                window?.decorView?.rootView as ViewGroup,
                false
            )
        titleView = contentView.findViewById(R.id.title_tv)
        packageManager = getContext().packageManager
        val appResolveInfoList: MutableList<ResolveInfo> =
            packageManager!!.queryIntentActivities(shareIntent!!, 0)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.master_recycler_view)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        val appInfos = resolveAppInfos(appResolveInfoList)
        // Passing this lets the adapter dismiss the panel after a launch.
        recyclerView.adapter = ShareAppAdapter(appInfos, shareIntent!!, this)
        setContentView(contentView)
    }

    /**
     * Must be called before buildContentView, which dereferences this intent.
     */
    fun setShareIntent(intent: Intent) {
        this.shareIntent = intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration: Configuration = context.resources.configuration
        // Below 600dp the sheet keeps its default width and placement.
        if (configuration.smallestScreenWidthDp < 600) {
            return
        }
        val screenWidth: Int = context.getRealScreenWidth()
        val window: Window? = window
        val attributes: WindowManager.LayoutParams = window!!.attributes
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM

        // 大屏上限制宽度：600dp 竖屏取 0.7 屏宽，其余取 0.6 屏宽
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (configuration.smallestScreenWidthDp == 600) {
                // For example, a 1200 px wide portrait screen at exactly 600dp gets 840 px, while
                // 1600 px in landscape gets 960 px.
                attributes.width = (screenWidth * 0.7).toInt()
            } else {
                attributes.width = (screenWidth * 0.6).toInt()
            }
        } else {
            attributes.width = (screenWidth * 0.6).toInt()
        }
        window.attributes = attributes
        // Tapping outside the narrowed sheet closes it.
        setCanceledOnTouchOutside(true)
    }

    /**
     * The intent starts with type text/plain, which setType replaces; the put and set methods
     * return the builder so calls can be chained.
     */
    class ShareIntentBuilder(private val context: Context) {
        private val intent: Intent = Intent(Intent.ACTION_SEND)

        init {
            intent.setType("text/plain")
        }

        /**
         * Each dialog keeps a reference to the builder's intent rather than a copy, so extras
         * added later reach dialogs already created.
         */
        fun createDialog(): ShareSheetDialog {
            val dialog = ShareSheetDialog(context)
            dialog.setShareIntent(intent)
            dialog.buildContentView()
            return dialog
        }

        fun getIntent(): Intent {
            // Returns the live intent, so changes made by the caller affect later dialogs.
            return intent
        }

        fun putParcelableExtra(name: String, parcelable: Parcelable): ShareIntentBuilder {
            this.intent.putExtra(name, parcelable)
            return this
        }

        fun putStringExtra(name: String, string: String): ShareIntentBuilder {
            this.intent.putExtra(name, string)
            return this
        }

        fun show(): ShareSheetDialog {
            val dialog = createDialog()
            dialog.show()
            return dialog
        }

        fun setType(type: String): ShareIntentBuilder {
            intent.setType(type)
            return this
        }
    }
}
