/*
 * Shows a list of notes, either all notes or those of one notebook passed in the arguments, with
 * sorting, tag filtering and text search driven from the toolbar. Changes of sort, tag selection
 * or query go through loadNotes, which re-subscribes to the view model's note LiveData.
 * handleNotes then applies the tag filter, the text filter and the pinyin sort in memory, updates
 * the empty-state view and the search item, and submits the result to the adapter. On tablets it
 * also keeps the detail pane in step with the list. When the notebook disappears, syncDelete
 * leaves the screen, and backNavEnabled prevents a second back step after the settings dialog has
 * already navigated.
 */
package org.zalrivan.morningdew.note

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cn.callarel.nightmodel.NightModelManager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.fragment_note_list.*
import notedetail.closeNoteDetail
import notedetail.currentNoteGuid
import notedetail.showCreateNote
import notedetail.showNoteDetail
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.config.NoteSortType
import org.zalrivan.morningdew.delegate.create as createPreferencesDelegate
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.ext.disableItemAnimations
import org.zalrivan.morningdew.ext.extractPlainText
import org.zalrivan.morningdew.ext.formatYearMonth
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.ext.getDrawableOrThrow
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.isSameMonth
import org.zalrivan.morningdew.ext.removeFragmentIfActivity
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.ext.runOnMainThreadDelayed
import org.zalrivan.morningdew.ext.tintDrawableWithColor
import org.zalrivan.morningdew.note.adapter.GroupItemDecoration
import org.zalrivan.morningdew.note.adapter.NoteDiffUtilCallback
import org.zalrivan.morningdew.note.adapter.NoteListAdapter
import org.zalrivan.morningdew.note.datasource.NoteViewModel
import org.zalrivan.morningdew.note.datasource.NotebookRepository
import org.zalrivan.morningdew.note.datasource.TagRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.appContext
import org.zalrivan.morningdew.view.NoActionViewToolbar
import pinyin.PinyinUtil
import ui.util.hideKeyboard as hideViewKeyboard
import ui.util.setOnClick

class NoteListFragment : BaseFragment() {
    /**
     * Public and created lazily on first access; the adapter getter and initView both attach this
     * same instance to rv_list.
     */
    val mAdapter by lazy { NoteListAdapter(NoteDiffUtilCallback()) }
    /**
     * Scoped to this fragment through ViewModelProviders, so it lives as long as the fragment
     * rather than its view.
     */
    private val mNoteViewModel: NoteViewModel by lazy {
        ViewModelProviders.of(this).get(NoteViewModel::class.java)
    }

    // Attaches the shared adapter to the list on first use
    private val adapter: NoteListAdapter
        get() {
            if (rv_list.adapter == null) {
                rv_list.adapter = mAdapter
            }
            // The cast throws if rv_list holds an adapter of another type.
            return rv_list.adapter as NoteListAdapter
        }

    /**
     * Held only while observing; loadNotes replaces it on every reload after unobserveNotes has
     * dropped the old subscription.
     */
    private var notesObserver: Observer<List<Note>>? = null
    /**
     * Null means all notes; read from the arguments in setupToolbar and replaced by the settings
     * dialog's callback when the notebook is edited.
     */
    var notebook: Notebook? = null
    /**
     * When false, the next syncDelete skips leaving the screen and resets this to true. The
     * settings callback clears it before calling goBack itself, so a deleted notebook causes only
     * one back step.
     */
    private var backNavEnabled = true

    /**
     * Backs mSort under the key note_sort, starting from NoteSortType.updated.
     */
    private val sortPreference = createPreferencesDelegate("note_sort", NoteSortType.updated)
    private var mSort: String by sortPreference
    /**
     * Set when the sort changes or through requestSortReload; the next handleNotes then redraws
     * every row with notifyDataSetChanged and clears it.
     */
    private var pendingSortReload = false

    companion object {
        /**
         * Stores the notebook, possibly null, under "notebook"; setupToolbar dereferences
         * arguments with !!, so instances must come from here.
         */
        fun newInstance(notebook: Notebook? = null): NoteListFragment {
            val args = Bundle()
            args.putParcelable("notebook", notebook)
            return NoteListFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Readable from outside but assigned only in setupToolbar.
     */
    var searchMenuItem: MenuItem? = null
        private set
    private var searchView: SearchView? = null
    private var searchQuery = ""

    /**
     * Parallel lists: the indexes into tags preselect the dialog's choices next time, and the
     * matching guids drive the filter in handleNotes.
     */
    private var selectedTagIndexes = mutableListOf<Int>()
    private var selectedTagGuids = mutableListOf<String>()
    /**
     * Snapshot taken when the tag menu opens; onTagsConfirmed maps dialog indexes against this
     * same list, so the indexes refer to the tags that were shown.
     */
    private var tags = listOf<Tag>()

    /**
     * Kept in a field so the same listener instance can be added in syncDelete and removed in
     * onBackStackChanged.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onBackStackChanged() }

    override val layoutId: Int get() {
        return R.layout.fragment_note_list
    }

    /**
     * Picks one of three page labels: the search label while the search action view is expanded,
     * otherwise one for all notes or one for a single notebook.
     */
    override val pageName: String get() {
        return if (searchMenuItem?.isActionViewExpanded == true) {
            "笔记搜索页"
        } else {
            if (notebook == null) "全部笔记列表页" else "单个笔记本列表页"
        }
    }

    override fun initData() {

    }

    /**
     * Reads the notebook argument, inflates the menu and wires the search item. The
     * notebook-settings item is hidden when all notes are listed, because that action dereferences
     * notebook.
     */
    override fun setupToolbar() {

        notebook = arguments!!.getParcelable("notebook")

        toolbar.apply {
            setNavigationOnClickListener { goBack() }
            inflateMenu(R.menu.menu_book)
            setOnMenuItemClickListener {
                onOptionsSelected(it)
            }
            if (notebook == null) {
                menu.findItem(R.id.action_book_setting).isVisible = false
            }

            searchMenuItem = menu.findItem(R.id.action_search)
            // Search starts disabled while the adapter has no rows; handleNotes re-evaluates it
            // after every load.
            searchMenuItem?.isEnabled = !adapter.dataList.isNullOrEmpty()
            searchMenuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                // Entering search hides the create button and the other menu items, shows the
                // background overlay, and switches the empty-state text and image to the search
                // variant.
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    GAEventSendUtil.enterScreen(
                        NoteListFragment::class.java,
                        type = "笔记搜索页"
                    )
                    fab_edit_note.hide()

                    requireView().findViewById<View>(R.id.background_view).visible()

                    if (notebook != null)
                        toolbar.menu.findItem(R.id.action_book_setting).isVisible = false
                    toolbar.menu.findItem(R.id.action_sort).isVisible = false
                    toolbar.menu.findItem(R.id.action_tag).isVisible = false
                    searchMenuItem?.isVisible = true

                    load_layout.findViewById<TextView>(R.id.common_loading_tip).text =
                        getString(R.string.loading_tip_search_note)
                    load_layout.findViewById<TextView>(R.id.common_loading_tip)
                        .setCompoundDrawablesWithIntrinsicBounds(null,
                            getDrawableOrThrow(R.drawable.bitmap_empty_search, appContext),
                            null,
                            null)
                    // Returning true lets the action view expand.
                    return true
                }

                // Undoes the expand step by restoring the menu items, the button and the overlay.
                // It picks the empty-state text by whether a tag filter is active, and clears the
                // query before reloading so the full list returns.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {

                    if (notebook != null)
                        requireView().findViewById<NoActionViewToolbar>(R.id.toolbar).menu.findItem(R.id.action_book_setting).isVisible =
                            true
                    requireView().findViewById<NoActionViewToolbar>(R.id.toolbar).menu.findItem(R.id.action_sort).isVisible =
                        true
                    requireView().findViewById<NoActionViewToolbar>(R.id.toolbar).menu.findItem(R.id.action_tag).isVisible =
                        true
                    searchMenuItem?.isVisible = true

                    fab_edit_note.visible()
                    requireView().findViewById<View>(R.id.background_view).hide(gone = true)

                    load_layout.findViewById<TextView>(R.id.common_loading_tip).text =
                        getString(if (selectedTagGuids.isNullOrEmpty()) R.string.loading_tip_without_note else R.string.loading_tip_note_search_empty)
                    load_layout.findViewById<TextView>(R.id.common_loading_tip)
                        .setCompoundDrawablesWithIntrinsicBounds(null,
                            getDrawableOrThrow(R.drawable.bitmap_empty_note, appContext),
                            null,
                            null)
                    searchQuery = ""
                    loadNotes()

                    GAEventSendUtil.leaveScreen(
                        NoteListFragment::class.java,
                        type = if (notebook == null) "全部笔记列表页" else "单个笔记本列表页"
                    )
                    return true
                }
            })

            // The cast assumes the menu declares a SearchView as the search item's action view.
            searchView = searchMenuItem?.actionView as SearchView
            setupSearchView()
        }
    }

    /**
     * Handles the three toolbar actions and always returns true, so every click counts as
     * consumed.
     */
    private fun onOptionsSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_tag -> {
                // Tags are fetched fresh on every open; an empty tag set gets an explanatory
                // dialog instead of a chooser.
                tags = TagRepository.instance.getAllTags()
                if (tags.isNullOrEmpty()) {
                    ThemeAlertDialogBuild(context!!)
                        .title(R.string.title_note_choose_tag)
                        .content(R.string.message_empty_tag_list)
                        .positiveText(R.string.common_confirm)
                        .onPositive { dialog, _ -> dialog.dismiss() }
                        .negativeText(R.string.cancel)
                        .show()
                } else {
                    // Opens a multi-choice list preselected with the last confirmed indexes. The
                    // selection callback returns true to accept each change, and the result is
                    // applied only on confirm through onTagsConfirmed.
                    ThemeAlertDialogBuild(context!!)
                        .title(R.string.title_note_choose_tag)
                        .items(this.tags.map {
                            it.title
                        })
                        .positiveText(R.string.common_confirm)
                        .itemsCallbackMultiChoice(
                            selectedTagIndexes.toTypedArray()
                        ) { _, _, _ ->
                            return@itemsCallbackMultiChoice true
                        }
                        .onPositive(::onTagsConfirmed)
                        .negativeText(R.string.cancel)
                        .show()
                }
            }
            R.id.action_book_setting -> {
                if (!isClickAllowed()) return true

                activity?.hideKeyboard()
                context?.closeNoteDetail()
                val settingBookFragment = SettingBookFragment.newInstance(notebook!!)
                // A non-null result is the edited notebook, so only the title is refreshed. Null
                // means the notebook is gone: backNavEnabled is cleared so the later syncDelete
                // from onNotebookLoaded does not go back a second time, and this path navigates
                // back itself.
                settingBookFragment.callback = {
                    if (it != null) {
                        notebook = it
                        updateNotebookTitle()
                    } else {
                        backNavEnabled = false
                        // On tablets the detail pane is switched to an empty Note, with firstLoad
                        // cleared on any BaseEditNoteFragment shown there.
                        if (isPad) {
                            val noteFragment =
                                settingBookFragment.fragmentManager?.findFragmentById(R.id.fragment_note)
                            if (noteFragment is BaseEditNoteFragment)
                                noteFragment.firstLoad = false
                            settingBookFragment.context!!.showNoteDetail(Note())
                        }
                        goBack()
                    }
                }
                settingBookFragment.showDialog(fragmentManager!!)
            }
            R.id.action_sort -> {
                // Item order must match sortIndex and setSortIndex: updated is 0, created is 1,
                // pinyin is 2.
                ThemeAlertDialogBuild(context!!)
                    .title(R.string.note_sort_title)
                    .items(
                        listOf(
                            getString(R.string.note_sort_updated),
                            getString(R.string.note_sort_created),
                            getString(R.string.note_sort_pinyin)
                        )
                    )
                    .itemsCallbackSingleChoice(
                        sortIndex
                    ) { dialog, itemView, which, text ->
                        onSortSelected(dialog, itemView, which, text)
                    }
                    .positiveText(R.string.common_confirm)
                    .negativeText(R.string.cancel)
                    .show()
            }
        }
        return true
    }

    /**
     * Replaces the tag filter with the dialog's confirmed choice; if the dialog reports no
     * selection array, the filter stays empty and every note is shown. For example, with tags [A,
     * B, C] and indices [0, 2], the guids of A and C are kept.
     */
    private fun onTagsConfirmed(dialog: MaterialDialog, which: DialogAction) {
        selectedTagIndexes.clear()
        selectedTagGuids.clear()

        dialog.selectedIndices?.run {
            selectedTagIndexes.clear()
            selectedTagGuids.clear()
            selectedTagIndexes.addAll(dialog.selectedIndices!!.toList())
            selectedTagGuids.addAll(tags.filterIndexed { index, _ ->
                selectedTagIndexes.contains(index)
            }.map {
                it.guid
            })

            GAEventSendUtil.logNoteTagFilter()
        }

        // Reloads in every case, because the tag filter is applied only in handleNotes.
        loadNotes()
    }

    /**
     * Single-choice callback where picking the current sort does nothing. A new choice is stored
     * through mSort, then the list reloads with pendingSortReload set and the group headers are
     * recomputed.
     */
    private fun onSortSelected(
        dialog: MaterialDialog?,
        view: View?,
        which: Int,
        text: CharSequence?
    ): Boolean {
        if (sortIndex != which) {
            setSortIndex(which)
            pendingSortReload = true
            loadNotes()
            rv_list.invalidateItemDecorations()

            GAEventSendUtil.logNoteSortMode(mSort)
        }
        // Returning true accepts the selection in the dialog.
        return true
    }

    /**
     * A null notebook from the view model is taken to mean the notebook no longer exists, so the
     * screen is left.
     */
    private fun onNotebookLoaded(it: Notebook?) {
        if (it == null) {
            syncDelete()
        }
    }

    /**
     * Order matters. The old subscription is removed first so a stale LiveData cannot call
     * handleNotes again, and the group decoration is added or removed for the current sort before
     * new data arrives.
     */
    private fun loadNotes() {
        unobserveNotes()
        updateItemDecoration()
        mNoteViewModel.loadNotes(
            notebook,
            mSort,
            searchQuery
        )
        notesObserver = Observer { handleNotes(it) }
        // The !! assumes the view model has just set up its LiveData. Observing with the fragment
        // as owner keeps the subscription active until the fragment itself is destroyed, not just
        // its view.
        mNoteViewModel.getNotes()!!.observe(this, notesObserver!!)
    }

    /**
     * Removes only observers owned by this fragment from whatever LiveData the view model
     * currently exposes; a null or unobserved LiveData is left alone.
     */
    private fun unobserveNotes() {
        val noteData: LiveData<List<Note>>? = mNoteViewModel.getNotes()
        if (noteData != null && noteData.hasObservers()) {
            noteData.removeObservers(this)
        }
    }

    /**
     * Maps the stored sort to its dialog position; any value other than updated or created,
     * including pinyin, counts as 2.
     */
    private val sortIndex: Int
        get() = when (mSort) {
            NoteSortType.updated -> 0
            NoteSortType.created -> 1
            else -> 2
        }

    /**
     * Indexes outside 0..2 leave mSort unchanged.
     */
    private fun setSortIndex(i: Int) {
        when (i) {
            0 -> mSort = NoteSortType.updated
            1 -> mSort = NoteSortType.created
            2 -> mSort = NoteSortType.pinyin
        }
    }

    private fun updateNotebookTitle() {
        // Needs a non-null notebook; it is only called from the settings callback with an edited
        // notebook.
        requireView().findViewById<TextView>(R.id.tv_notebook_title).text = notebook!!.title
    }

    /**
     * Styles the close button and the plate, then routes focus changes to onSearchFocusChanged and
     * query events to the listener below.
     */
    private fun setupSearchView() {
        searchView?.apply {
            queryHint = getString(R.string.hint_search_notes)
            searchView?.findViewById<ImageView>(R.id.search_close_btn)?.setColorFilter(getColor(R.color.black, this@NoteListFragment.context!!))
            searchView?.findViewById<View>(R.id.search_plate)?.setBackgroundColor(Color.TRANSPARENT)
            setOnQueryTextFocusChangeListener(::onSearchFocusChanged)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Only a non-blank submission searches: the trimmed text becomes searchQuery, the
                // list is cleared, and a loading state shows until handleNotes delivers results.
                // Blank input leaves the current query untouched.
                override fun onQueryTextSubmit(query: String): Boolean {
                    query.trim().run {
                        if (isNotEmpty()) {
                            searchQuery = this
                            searchView?.clearFocus()

                            load_layout.apply {
                                setErrorLayout(R.layout.common_error_no_search_data)
                                showLoadingState()
                            }

                            rv_list.scrollY = 0
                            adapter.submitList(listOf())
                            loadNotes()

                            GAEventSendUtil.logNoteSearch(searchQuery)
                        }
                    }
                    // Returning true marks the submit as handled.
                    return true
                }

                // Handles three cases. With no active query, the overlay follows search mode,
                // since the sort item is hidden only while search is expanded. Clearing the text
                // of an active query resets it and reloads all notes. Typing over an active query
                // hides the overlay. Filtering itself waits for submit.
                override fun onQueryTextChange(newText: String?): Boolean {
                    if (searchQuery.isNullOrEmpty()) {
                        if (!requireView().findViewById<NoActionViewToolbar>(R.id.toolbar).menu.findItem(R.id.action_sort).isVisible) {
                            requireView().findViewById<View>(R.id.background_view).run {
                                if (!isVisible)
                                    visible()
                            }
                        } else {
                            requireView().findViewById<View>(R.id.background_view).run {
                                if (isVisible)
                                    hide(gone = true)
                            }
                        }
                    } else if (newText.isNullOrEmpty()) {
                        searchQuery = ""
                        loadNotes()

                        requireView().findViewById<View>(R.id.background_view).run {
                            if (!isVisible)
                                visible()
                        }
                    } else {
                        requireView().findViewById<View>(R.id.background_view).run {
                            if (isVisible)
                                hide(gone = true)
                        }
                    }
                    // Returning false leaves default handling to the SearchView.
                    return false
                }
            })
        }
    }

    /**
     * Losing focus hides the keyboard. On tablets, gaining focus while the activity's switchTab
     * value is 33 resets the translation of the bottom drawer and the fab. The overlay shows only
     * while the field is focused and no query is active.
     */
    private fun onSearchFocusChanged(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            searchView?.hideViewKeyboard()
        } else {
            if (isPad && activity is MainActivity) {
                val mainActivity = activity as MainActivity
                if (mainActivity.viewModel.switchTab.value == 33) {
                    activity?.findViewById<View>(R.id.bottom_view_drawer_layout)?.apply { translationY = 0.0f }
                    activity?.findViewById<View>(R.id.fab)?.apply { translationY = 0.0f }
                }
            }
        }
        if (hasFocus && searchQuery.isEmpty()) {
            requireView().findViewById<View>(R.id.background_view).visible()
        } else {
            requireView().findViewById<View>(R.id.background_view).hide(gone = true)
        }
    }

    /**
     * Applies, in order, the tag filter, the search-menu state, the text filter, the pinyin sort,
     * tablet detail syncing, and finally the adapter and empty-state updates.
     */
    private fun handleNotes(list: List<Note>?) {

        var list = list

        // A note is kept if it carries any selected tag; a note matching two selected tags is
        // added twice, and distinct() then drops the repeat.
        if (selectedTagGuids.isNotEmpty() && list != null) {

            val filterByTag = mutableListOf<Note>()
            list.apply {
                forEach {
                    (selectedTagGuids.forEach { tagGuid ->
                        if (it.tagGuids?.contains(tagGuid) == true)
                            filterByTag.add(it)
                    })
                }
            }
            list = filterByTag.distinct()
        }

        // The empty-state text and image follow the mode: the search variant while search is
        // expanded, otherwise a tag-filter or no-notes message.
        if (searchMenuItem != null && searchMenuItem?.isActionViewExpanded!!) {
            load_layout.findViewById<TextView>(R.id.common_loading_tip)
                .setCompoundDrawablesWithIntrinsicBounds(null,
                    getDrawableOrThrow(R.drawable.bitmap_empty_search, appContext),
                    null,
                    null)
            load_layout.findViewById<TextView>(R.id.common_loading_tip).text =
                getString(R.string.loading_tip_search_note)
        } else {
            load_layout.findViewById<TextView>(R.id.common_loading_tip)
                .setCompoundDrawablesWithIntrinsicBounds(null,
                    getDrawableOrThrow(R.drawable.bitmap_empty_note, appContext),
                    null,
                    null)
            if (selectedTagGuids.isNotEmpty()) {
                load_layout.findViewById<TextView>(R.id.common_loading_tip).text =
                    getString(R.string.loading_tip_note_search_empty)
            } else {
                load_layout.findViewById<TextView>(R.id.common_loading_tip).text =
                    getString(R.string.loading_tip_without_note)
            }
        }

        // Decided before the text filter, so after a search with no matches the item stays enabled
        // as long as the tag-filtered list has notes.
        if (list.isNullOrEmpty()) {
            searchMenuItem?.isEnabled = false
            searchMenuItem?.icon?.tintDrawableWithColor(getColor(R.color.black_50, context!!))
        } else {
            searchMenuItem?.isEnabled = true
            searchMenuItem?.icon?.tintDrawableWithColor(getColor(R.color.black, context!!))
        }

        // Case-sensitive substring match on the title, the summary, or the plain text extracted
        // from the content; an empty summary or content is skipped. For example, query "Tea"
        // matches the title "Green Tea" but not "green tea".
        if (searchQuery.isNotEmpty()) {
            list = list?.filter {
                it.title.contains(searchQuery) || (!it.summary.isNullOrEmpty() && it.summary!!.contains(
                    searchQuery)) || (!it.content.isNullOrEmpty() && it.content!!.extractPlainText()
                    .contains(searchQuery))
            }
        }

        // sort by the upper-case pinyin of the title
        if (sortIndex == 2) {
            // titlePinyin is filled in first, so sorted(), which uses Note's own ordering, has a
            // value for each note.
            list?.forEach {
                it.titlePinyin = PinyinUtil.toPinyin(it.title, "").toUpperCase()
            }
            list = list?.sorted()
        }

        // On tablets the detail pane follows the list. With no current note, or one no longer
        // listed, the first note is shown. If the current note is still listed and an
        // EditNoteFragment holds it, only the keyword highlight is refreshed. An empty list shows
        // a new blank Note, flagged showEmpty only when no search or tag filter explains the
        // emptiness.
        if (isPad) {
            if (!list.isNullOrEmpty()) {
                if (context!!.currentNoteGuid().isNullOrEmpty()) {
                    context?.showNoteDetail(list!![0], keyword = searchQuery)
                } else {
                    val filter = list?.filter { it.guid == context!!.currentNoteGuid() }
                    if (filter.isNullOrEmpty()) {
                        context?.showNoteDetail(list!![0], keyword = searchQuery)
                    } else {
                        if ((context as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.fragment_note) is EditNoteFragment) {
                            val editNoteFragment =
                                (context as AppCompatActivity).supportFragmentManager.findFragmentById(
                                    R.id.fragment_note
                                ) as EditNoteFragment
                            editNoteFragment.highlightKeyword(searchQuery)
                        }
                    }
                }
            } else {
                val createNote = Note()
                context?.showNoteDetail(
                    createNote,
                    showEmpty = searchQuery.isEmpty() && selectedTagGuids.isNullOrEmpty()
                )
            }
        }

        adapter.submitList(list)

        // pendingSortReload forces a full redraw after a sort change; otherwise a pending insert
        // is reported once for a non-empty list. Each flag is cleared after use.
        if (pendingSortReload) {
            adapter.notifyDataSetChanged()

            pendingSortReload = false
        } else if (pendingInsert) {
            list?.let {
                if (it.isNotEmpty()) {
                    adapter.notifyItemRangeInserted(0, 2)
                }
            }

            pendingInsert = false
        }

        // The adapter keyword is reset only when one was set.
        if (searchQuery.isNotEmpty()) {
            adapter.updateKeyword(searchQuery)
        } else {
            if (!adapter.keyword.isNullOrEmpty()) {
                adapter.updateKeyword("")
            }
        }

        // Headers depend on the new positions, so decorations are recomputed after each
        // submission.
        rv_list.invalidateItemDecorations()

        if (!list.isNullOrEmpty()) {
            if (!load_layout.isAllHidden())
                load_layout.showContent()
        } else {

            // On phones, when the result is empty and the toolbar's visible rect does not start at
            // its top, the app bar is expanded before the empty state shows.
            if (!isPad) {
                val out = Rect()
                requireView().findViewById<NoActionViewToolbar>(R.id.toolbar)
                    .getLocalVisibleRect(out)
                if (out.top != 0) {
                    requireView().findViewById<AppBarLayout>(R.id.app_bar).setExpanded(true)
                }
            }

            load_layout.showErrorState()
        }
    }

    /**
     * Created in initView; updateItemDecoration uses it, so loadNotes must not run before
     * initView.
     */
    private lateinit var mGroupItemDecoration: GroupItemDecoration

    /**
     * Pinyin order has no group headers, so the decoration is removed for it and added back for
     * the date sorts. The count checks treat it as the only decoration on rv_list, which keeps it
     * from being added twice.
     */
    private fun updateItemDecoration() {
        val hasSetColor = mSort == NoteSortType.pinyin
        if (hasSetColor) {
            if (rv_list.itemDecorationCount > 0) {
                rv_list.removeItemDecoration(mGroupItemDecoration)
            }
        } else {
            if (rv_list.itemDecorationCount == 0) {
                rv_list.addItemDecoration(mGroupItemDecoration)
            }
        }
    }

    /**
     * Runs only while syncDelete has the listener registered. Once this list is the top content
     * fragment again, search is collapsed and the listener removed so it fires once. Back is then
     * pressed after 200 ms.
     */
    private fun onBackStackChanged() {
        if (fragmentManager?.findFragmentById(android.R.id.content) is NoteListFragment) {
            searchMenuItem?.run {
                if (isActionViewExpanded)
                    searchMenuItem?.collapseActionView()
            }
            activity?.supportFragmentManager?.removeOnBackStackChangedListener(backStackListener)

            runOnMainThreadDelayed(200) {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Leaves the screen after the notebook was deleted. Any open settings dialog is dismissed with
     * its callback cleared first, so it cannot navigate as well. Tablets remove this fragment;
     * phones press back now if this list is on top, otherwise they wait through backStackListener.
     * When backNavEnabled is false the navigation already happened, so only the flag is reset.
     */
    private fun syncDelete() {
        if (backNavEnabled) {

            (fragmentManager?.findFragmentByTag(SettingBookFragment::class.simpleName) as? SettingBookFragment)
                ?.apply {
                    callback = null
                    dismiss()
                }

            if (isPad) {
                activity?.hideKeyboard()
                activity?.removeFragmentIfActivity(this)
            } else {
                if (fragmentManager?.findFragmentById(android.R.id.content) !is NoteListFragment) {
                    // leave once this list is back on top of the back stack
                    activity?.supportFragmentManager?.addOnBackStackChangedListener(backStackListener)
                } else {
                    if (searchMenuItem?.isActionViewExpanded == true)
                        searchMenuItem?.collapseActionView()
                    activity?.onBackPressed()
                }
            }
        } else {
            backNavEnabled = true
        }
    }

    /**
     * Builds the list once the view exists: adapter, notebook title, notebook observation, group
     * decoration, create button, first load and night-mode recolouring.
     */
    override fun initView() {
        rv_list.disableItemAnimations()
        toolbar.title = ""
        requireView().findViewById<TextView>(R.id.tv_notebook_title).text =
            notebook?.title ?: getString(R.string.title_my_notebook)
        rv_list.adapter = mAdapter
        mAdapter.notebook = notebook

        // Observed with the view's lifecycle, so updates stop when the view is destroyed; a null
        // result leads to syncDelete.
        notebook?.run {
            mNoteViewModel.loadNotebook(notebook!!.guid)
                ?.observe(viewLifecycleOwner, Observer { onNotebookLoaded(it) })
        }

        // The first lambda says whether position it starts a new group. That is never for pinyin,
        // and always at 0, for a single row or for an out-of-range position. Otherwise a group
        // starts when the month differs from the previous row's creation or update time. With
        // update months March, March, February, headers fall at 0 and 2. The second lambda gives
        // the header's year-month label.
        mGroupItemDecoration =
            GroupItemDecoration(context!!, {
                if (sortIndex == 2) {
                    false
                } else if (it == 0) true else {
                    val list = adapter.dataList
                    if (list.size == 1 || it >= list.size) {
                        true
                    } else {
                        if (sortIndex == 1) {
                            !(list[it].createTime.isSameMonth(
                                list[it - 1].createTime))
                        } else {
                            !(list[it].updateTime.isSameMonth(
                                list[it - 1].updateTime))
                        }
                    }
                }
            }, {
                if (sortIndex == 2) {
                    ""
                } else {
                    if (sortIndex == 1) {
                        adapter.dataList[it].createTime.formatYearMonth()
                    } else {
                        adapter.dataList[it].updateTime.formatYearMonth()
                    }
                }
            })
        updateItemDecoration()

        // Tablets open note creation in the detail pane; phones push CreateNoteFragment onto the
        // back stack, using the first notebook when all notes are listed.
        fab_edit_note.setOnClick {
            if (!isClickAllowed()) return@setOnClick
            if (isPad) {
                context?.showCreateNote(notebook)
            } else {
                if (notebook != null)
                    context?.replaceFragmentIfActivity(
                        CreateNoteFragment.newInstance(notebook!!), backStack = true
                    )
                else
                    context?.replaceFragmentIfActivity(
                        CreateNoteFragment.newInstance(
                            NotebookRepository.instance.getFirstNotebook()
                        ), backStack = true
                    )
            }

            GAEventSendUtil.logNoteCreate("笔记列表页")
        }

        loadNotes()
        // On night-mode changes the icons are retinted, and the rows and decoration colours are
        // redrawn.
        NightModelManager.observe(this) {
            searchMenuItem?.icon?.tintDrawableWithColor(getColor(R.color.black_80, context!!))
            requireView().findViewById<NoActionViewToolbar>(R.id.toolbar).overflowIcon =
                requireView().findViewById<NoActionViewToolbar>(R.id.toolbar).overflowIcon?.tintDrawableWithColor(
                    getColor(R.color.black, context))
            requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
                adapter?.notifyDataSetChanged()
                mGroupItemDecoration.updateColors()
                invalidateItemDecorations()
            }
        }

    }

    /**
     * In landscape this fragment is removed directly instead of through a back press.
     */
    private fun goBack() {
        activity?.hideKeyboard()
        if (App.instance.isLandscape()) {
            activity?.removeFragmentIfActivity(this)
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * Drops focus from the search field and hides its keyboard.
     */
    fun clearSearchFocus() {
        searchView?.clearFocus()
        searchView?.hideViewKeyboard()
    }

    /**
     * Lets outside code suppress the next automatic leave in syncDelete.
     */
    fun enableBackNav(enabled: Boolean) {
        backNavEnabled = enabled
    }

    /**
     * Outside code sets this so the next handleNotes redraws every row.
     */
    fun requestSortReload(reload: Boolean) {
        pendingSortReload = reload
    }

    /**
     * Consumed by the next handleNotes, which reports inserted rows at the top for a non-empty
     * list.
     */
    fun requestInsert(insert: Boolean) {
        pendingInsert = insert
    }

    /**
     * Cleared by handleNotes after one use.
     */
    private var pendingInsert: Boolean = false
}
