/*
 * Lets the user pick tags for a note, shown as a dialog window when mIsPad is set and as a
 * full-screen page otherwise. newInstance stores the preselected ids as one comma-separated
 * string, which initView reads back and hands to TagAdapter. initView also feeds the adapter from
 * NoteViewModel.tags and wires the buttons. The adapter's selectionListener switches the ensure
 * button's text between two string resources, and that text decides whether a tap confirms or only
 * ends editing. Confirming joins the selected ids and passes them to ensureCallback before
 * dismissing, so the callback must be set beforehand.
 */
package org.zalrivan.morningdew.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.min

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.FullScreenFragment
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.ext.disableItemAnimations
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.ext.getRealScreenWidth
import org.zalrivan.morningdew.note.adapter.TagAdapter
import org.zalrivan.morningdew.note.datasource.NoteViewModel
import org.zalrivan.morningdew.note.view.TagUnderlineLayout
import org.zalrivan.morningdew.util.DisplayUtil
import ui.util.hideKeyboard
import ui.util.setOnClick

class TagFragment : FullScreenFragment() {

    companion object {
        /**
         * initView dereferences arguments with !!, so a fragment created without this method fails
         * there.
         */
        fun newInstance(tags: String): TagFragment {
            val bundle = Bundle()
            bundle.putString("tags", tags)
            return TagFragment().apply {
                arguments = bundle
            }
        }
    }

    private val mNoteViewModel by lazy {
        ViewModelProviders.of(this)[NoteViewModel::class.java]
    }

    private lateinit var mTags: String
    /**
     * Receives the final comma-separated id string on confirm; if it is left null, confirming only
     * dismisses.
     */
    var ensureCallback: ((String) -> Unit)? = null

    private val adapter by lazy {
        TagAdapter()
    }

    private var hasSelection = false

    private fun initView() {
        val rvList = view!!.findViewById<RecyclerView>(R.id.rv_list)
        rvList.disableItemAnimations()

        // On tablets the dialog window resizes for the keyboard while the activity ignores it, and
        // the dialog size tracks the keyboard height. On phones the activity itself resizes, and
        // onDestroyView later puts it back to pan mode.
        if (mIsPad) {
            dialog?.window?.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
            activity?.window?.setSoftInputMode(SOFT_INPUT_ADJUST_NOTHING)
            observeWindowInset()
        } else {
            activity?.window?.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
            view!!.findViewById<ConstraintLayout>(R.id.main_content).setBackgroundColor(getColor(2131099678, context!!))
        }
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }

        val bundle = arguments!!
        mTags = bundle.getString("tags") ?: ""

        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Dragging the list while the ensure text equals resource 2131886110 ends editing,
                // just as tapping the button does in that state.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getString(2131886110) == view!!.findViewById<TextView>(R.id.tv_ensure).text.toString()) {
                    resetFocus()
                }
            }
        })

        // split always returns at least one element, so selectTagIds is always called; an empty
        // argument gives a list holding one empty id.
        val ids = mTags.split(',')
        if (ids.isNotEmpty()) {
            adapter.selectTagIds(ids)
        }
        rvList.adapter = adapter
        // When the reported value is true the ensure text becomes resource 2131886110, and when it
        // is false the text becomes 2131886116. Each text is written only when it differs from the
        // current one.
        adapter.selectionListener = {
            hasSelection = it
            if (it) {
                if (getString(2131886110) != view!!.findViewById<TextView>(R.id.tv_ensure).text.toString()) {
                    view!!.findViewById<TextView>(R.id.tv_ensure).text = getString(2131886110)
                }
            } else {
                if (getString(2131886116) != view!!.findViewById<TextView>(R.id.tv_ensure).text.toString()) {
                    view!!.findViewById<TextView>(R.id.tv_ensure).text = getString(2131886116)
                }
                // Once resetFocus has run, moving focus to the toolbar takes it off any input row
                // and closes the keyboard.
                if (adapter.focusDone) {
                    view!!.findViewById<Toolbar>(R.id.toolbar).requestFocus()
                    view!!.findViewById<Toolbar>(R.id.toolbar).isFocusable = true
                    view!!.findViewById<Toolbar>(R.id.toolbar).isFocusableInTouchMode = true
                    view!!.findViewById<Toolbar>(R.id.toolbar).hideKeyboard()
                }
            }
        }

        mNoteViewModel.tags.observe(this) {
            // an empty Tag at the end serves as the input row for a new tag
            (it as MutableList<Tag>).add(Tag())
            adapter.submitList(it)
        }

        view!!.findViewById<TextView>(R.id.tv_ensure).setOnClick {
            // In the 2131886116 state the collection's toString, for example [3, 7], loses its
            // brackets and spaces and becomes 3,7.
            if (view!!.findViewById<TextView>(R.id.tv_ensure).text == getString(2131886116)) {
                val selectedTagIds = adapter.selectedTagIds
                var realIds = if (selectedTagIds.isEmpty()) {
                    ""
                } else {
                    selectedTagIds.toString().substring(1, selectedTagIds.toString().length - 1)
                        .replace(" ", "")
                }
                // An empty id at the front, as from an empty starting argument, gives [, 7] and
                // then ,7; removing the first comma leaves 7.
                if (realIds.startsWith(",")) {
                    realIds = realIds.replaceFirst(",", "")
                }
                ensureCallback?.invoke(realIds)
                view!!.findViewById<Toolbar>(R.id.toolbar).hideKeyboard()
                dismiss()
            } else {
                // In the other state the tap only ends editing and does not confirm.
                resetFocus()
            }
        }

        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClick {
            view!!.findViewById<Toolbar>(R.id.toolbar).hideKeyboard()
            // The adapter's order numbers are still saved afterwards, in onDestroyView.
            adapter.forceEdit = true
            dismiss()
        }
        // Tapping the underline area moves focus to the adapter's new-tag row.
        view!!.findViewById<TagUnderlineLayout>(R.id.tag_underline_layout).setOnClick {
            adapter.focusNewItem()
        }
    }

    /**
     * Only a MainActivity on a tablet supplies keyboard state; in every other case the dialog
     * keeps its size. The pair's second value is used as the keyboard height.
     */
    private fun observeWindowInset() {
        if (!mIsPad) {
            return
        }
        val activity = this.activity ?: return
        if (activity !is MainActivity) {
            return
        }
        val mainViewModel = activity.mViewModel
        mainViewModel.getKeyboardState().observe(this) {
            resizeDialog(it.second)
        }
    }

    /**
     * Example: screen height 2000, keyboard 800 and dpToPx(24f) returning 72 give 1128. With a
     * real screen height of 2100 the cap is 1470, so the height stays 1128. The width is 70% of
     * the real screen width.
     */
    private fun resizeDialog(keyboardHeight: Int) {
        val window = dialog?.window ?: return
        val activity = this.activity!!
        var maxHeight = DisplayUtil.getScreenHeight(activity) - keyboardHeight - DisplayUtil.dpToPx(24f)
        maxHeight = min(maxHeight, (DisplayUtil.getRealScreenHeight(activity) * 0.7).toInt())
        window.setLayout((getRealScreenWidth(context) * 0.7).toInt(), maxHeight)
    }

    /**
     * Redraws the item at size - 2 after the next frame. That is the row just before the trailing
     * empty input row, for example index 1 in [a, b, empty]. Setting focusDone makes later false
     * selection reports repeat the toolbar focus step.
     */
    private fun resetFocus() {
        view!!.findViewById<RecyclerView>(R.id.rv_list).clearFocus()
        view!!.findViewById<RecyclerView>(R.id.rv_list).post {
            adapter.notifyItemChanged(adapter.currentList.size - 2)
        }
        view!!.findViewById<Toolbar>(R.id.toolbar).requestFocus()
        view!!.findViewById<Toolbar>(R.id.toolbar).isFocusable = true
        view!!.findViewById<Toolbar>(R.id.toolbar).isFocusableInTouchMode = true
        view!!.findViewById<Toolbar>(R.id.toolbar).hideKeyboard()
        adapter.focusDone = true
    }

    /**
     * The back stack is used only on non-tablet devices, which matches how dismiss below closes
     * the fragment.
     */
    override fun useBackStack(): Boolean {
        return !App.getInstance().isTablet()
    }

    /**
     * When the list has focus, the first back press only clears that focus and is consumed; the
     * next back press goes through normally.
     */
    override fun shouldInterceptBack(): Boolean {
        return if (view!!.findViewById<RecyclerView>(R.id.rv_list).hasFocus()) {
            view!!.findViewById<RecyclerView>(R.id.rv_list).clearFocus()
            true
        } else {
            false
        }
    }

    /**
     * Exit always slides out to the right, while enter uses the base class animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (enter) {
            super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.slide_out_right)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(2131558539, container, false)
    }

    override fun onDestroyView() {
        adapter.saveOrderNumbers()
        if (!mIsPad) {
            activity?.window?.setSoftInputMode(SOFT_INPUT_ADJUST_PAN)
        }
        super.onDestroyView()
    }

    /**
     * Tablets close the dialog directly, while phones leave the page through the activity's back
     * handling.
     */
    override fun dismiss() {
        if (mIsPad) {
            super.dismiss()
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * initView needs the inflated view and the arguments, so it runs here, after onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
