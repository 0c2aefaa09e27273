package org.zalrivan.morningdew.ext

import android.content.Context
import android.content.Intent
import org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog

/**
 * Shows the share sheet for [text] and returns it, so it can be shown again later.
 */
fun Context.createShareDialog(text: String): ShareSheetDialog =
    ShareSheetDialog.ShareIntentBuilder(this)
        .putStringExtra(Intent.EXTRA_TEXT, text)
        .show()

@JvmName("createShareDialogOf")
fun createShareDialog(context: Context, text: String): ShareSheetDialog = context.createShareDialog(text)
