/*
 * Shows a full-screen form where the user names a new notebook and picks its color from a grid,
 * then creates it through NotebookRepository. The Complete button stays enabled only while the
 * trimmed name is non-empty. A null guid from the repository leaves the form open and shows a
 * dialog. A real guid logs the choice and closes the form. The toolbar icon, title, view setup and
 * click wiring are open hooks, so subclasses can reuse this flow, and dismissal goes through back
 * press on phones and through the fragment's own dismiss on tablets.
 */
package org.zalrivan.morningdew.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView.afterTextChangeEvents
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.FullScreenFragment
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.autoDisposeUntil
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.ext.getDrawableOrThrow
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.ext.showViewKeyboard
import org.zalrivan.morningdew.ext.runOnMainThreadDelayed
import org.zalrivan.morningdew.ext.setClearFocusOnTouch
import org.zalrivan.morningdew.ext.setOnClickByTouch
import org.zalrivan.morningdew.note.adapter.NotebookColorAdapter
import org.zalrivan.morningdew.note.datasource.NotebookRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.view.MyEditText
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import ui.util.setOnClick

open class CreateBookFragment : FullScreenFragment() {
    protected val mAdapter by lazy { NotebookColorAdapter() }

    companion object {
        fun newInstance() = CreateBookFragment()
    }

    open fun getToolbarIconRes(): Int = R.drawable.ic_close_line

    open fun getTitleRes(): Int = R.string.new_book

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Runs from onViewCreated, so view is non-null here and every findViewById targets the
     * inflated frag_create_book layout.
     */
    open fun initView() {
        view?.let { v ->
            v.findViewById<MyEditText>(R.id.et_book_name).setClearFocusOnTouch(v.findViewById(R.id.main_content))
            // Only phones paint the dialog background color onto the content; pads keep the
            // layout's own background.
            if (mIsPad.not()) {
                v.findViewById<RelativeLayout>(R.id.main_content).setBackgroundColor(
                    getColor(
                        R.color.bg_dialog_simple_alert,
                        context!!
                    )
                )
            }
            v.findViewById<Toolbar>(R.id.toolbar).title = getString(getTitleRes())
            setupToolbar()
            v.findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
            // Sets the button state before any typing, so a blank or whitespace-only name such as
            // "  " starts disabled.
            v.findViewById<TextView>(R.id.tv_complete).isEnabled = v.findViewById<MyEditText>(R.id.et_book_name).text!!.trim().isNotEmpty()
            // Re-checks the trimmed name after each edit, and autoDisposeUntil ties the
            // subscription to this fragment.
            afterTextChangeEvents(v.findViewById<MyEditText>(R.id.et_book_name)).autoDisposeUntil(this).subscribe {
                v.findViewById<TextView>(R.id.tv_complete).isEnabled = v.findViewById<MyEditText>(R.id.et_book_name).text!!.trim().isNotEmpty()
            }
            initOnClick()
            if (App.getInstance().isTablet) {
                // Only on tablets, the color grid's span count is adapted through ScreenAdapt and
                // the result is kept in screenAdapt.
                screenAdapt = ScreenAdapt().adaptSpanCount(v.findViewById(R.id.rv_list), 5, 10)
            }
            // A tap on the field posts a keyboard request, so the keyboard comes back even if it
            // was hidden while focus stayed on the field.
            v.findViewById<MyEditText>(R.id.et_book_name).setOnClickByTouch {
                v.findViewById<MyEditText>(R.id.et_book_name).post {
                    showViewKeyboard(view?.findViewById<MyEditText>(R.id.et_book_name))
                }
            }
        }
    }

    /**
     * Only phones use the back stack, which matches dismiss closing by back press on phones.
     */
    override fun useBackStack() = !App.getInstance().isTablet

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater is cloned with a ContextThemeWrapper, so views in this layout resolve
        // attributes from AppTheme whatever theme the host uses.
        val altInflater = inflater.cloneInContext(
            ContextThemeWrapper(
                activity,
                R.style.AppTheme
            )
        )
        super.onCreateView(altInflater, container, savedInstanceState)
        return altInflater.inflate(R.layout.frag_create_book, container, false)
    }

    open fun initOnClick() {
        view?.let { v ->
            v.findViewById<TextView>(R.id.tv_complete).setOnClick {
                // The keyboard is hidden before saving, because saving may close the fragment or
                // open a dialog.
                activity?.hideKeyboard()
                saveBook()
            }
            v.findViewById<MyEditText>(R.id.et_book_name).apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
                // The field takes focus first. After the next layout pass plus 200 ms, the
                // keyboard is shown for the focused field.
                post {
                    runOnMainThreadDelayed(200) {
                        showViewKeyboard(view?.findViewById<MyEditText>(R.id.et_book_name))
                    }
                }
            }
        }
    }

    private fun saveBook() {
        view?.let {
            val guid = NotebookRepository.getInstance().createNotebook(
                it.findViewById<MyEditText>(R.id.et_book_name).text!!.trim().toString(),
                mAdapter.selectedColor
            )
            // A null guid means the repository refused to create the notebook, and the dialog
            // reports that the name already exists; the form stays open so the name can be
            // changed.
            if (guid == null) {
                ThemeAlertDialogBuild(context!!)
                    .content(R.string.book_all_ready_exist)
                    .positiveText(R.string.got_it)
                    .onPositive { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            } else {
                // Logs a 1-based color position: a selected color at index 2 is logged as 3.
                GAEventSendUtil.logNoteBookColor(mAdapter.colors.indexOf(mAdapter.selectedColor) + 1)
                GAEventSendUtil.logNoteBookCreate()
                dismiss()
            }
        }
    }

    /**
     * Tablets close through the fragment's own dismiss. Phones press back, which pops the entry
     * that useBackStack adds only on phones.
     */
    override fun dismiss() {
        if (App.getInstance().isTablet) {
            super.dismiss()
        } else {
            activity?.onBackPressed()
        }
    }

    private fun setupToolbar() {
        view?.let { v ->
            v.findViewById<Toolbar>(R.id.toolbar).apply {
                navigationIcon = getDrawableOrThrow(getToolbarIconRes(), this@CreateBookFragment.context!!)
                setNavigationOnClickListener {
                    activity?.hideKeyboard()
                    dismiss()
                }
            }
        }
    }
}
