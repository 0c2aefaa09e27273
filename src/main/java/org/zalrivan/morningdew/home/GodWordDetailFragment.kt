/*
 * Shows one text passage full-screen: newInstance stores it under the "content" key, and
 * onViewCreated reads it back into the text view. The same text is handed to the share dialog. The
 * toolbar's navigation button dismisses the fragment, and on tablets the root layout gets 24dp of
 * bottom padding. Entering uses the default animation, and leaving fades out.
 */
package org.zalrivan.morningdew.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.FullScreenFragment
import org.zalrivan.morningdew.ext.createShareDialog
import ui.util.dpToPx
import ui.util.setOnClick

class GodWordDetailFragment : FullScreenFragment() {
    companion object Factory {
        /**
         * Only the text travels in the arguments Bundle, so it stays with the fragment if the
         * fragment is recreated.
         */
        fun newInstance(content: String): GodWordDetailFragment {
            val b = Bundle().apply {
                putString("content", content)
            }
            return GodWordDetailFragment().apply { arguments = b }
        }
    }

    /**
     * Only the exit transition is replaced; enter falls through to the superclass unchanged.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (enter) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }
        return AnimationUtils.loadAnimation(context, R.anim.fade_out)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_god_word_detail, container, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        if (App.instance.isTablet()) {
            val dp = requireContext().dpToPx(24)
            requireView().findViewById<RelativeLayout>(R.id.rl_root).setPadding(0, 0, 0, dp)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                dismiss()
            }
        }

        // getString returns null when the key is absent; the TextView then shows nothing, and the
        // let makes the share click do nothing.
        val content = requireArguments().getString("content")
        requireView().findViewById<TextView>(R.id.tv_content).text = content
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClick {
            content?.let {
                context?.createShareDialog(it)
            }
        }
    }
}
