/*
 * Shows the notebook list screen and its entry points for creating notebooks and notes, with a
 * two-pane layout on tablets where a note detail pane sits beside the list. Notebook and
 * note-count LiveData from an activity-scoped NoteViewModel feed a NotebookAdapter, and the count
 * decides whether an "all notes" header row is pinned at the top. Actions that need a signed-in
 * user open LoginFragment, record a pendingAction code and hand over afterLoginAction so the
 * chosen action runs after login. A login-state LiveData on MainActivityViewModel resets
 * observers, list data and the tablet detail pane whenever it changes.
 */
package org.zalrivan.morningdew.note

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import notedetail.beforeCreateNotebook
import notedetail.showCreateNote as openCreateNote
import notedetail.showNoteDetail
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.MainActivityViewModel
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.entity.Note
import org.zalrivan.morningdew.entity.Notebook
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.removeFragmentIfActivity
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.note.adapter.NotebookAdapter
import org.zalrivan.morningdew.note.datasource.NoteRepository
import org.zalrivan.morningdew.note.datasource.NoteViewModel
import org.zalrivan.morningdew.note.datasource.NotebookRepository
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource
import org.zalrivan.morningdew.user.LoginFragment
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.itemtouchhelper.ItemTouchHelperCallback
import org.zalrivan.morningdew.view.NoteFloatButton
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import ui.util.inflate2
import ui.util.inflateInto
import ui.util.setOnClick
import org.zalrivan.morningdew.util.appContext

class NoteFragment : BaseFragment() {

  /**
   * Scoped to the activity, so other fragments of the same activity share this instance;
   * activity!! throws if first read while detached.
   */
  private val noteViewModel by lazy {
    ViewModelProviders.of(activity!!)[NoteViewModel::class.java]
  }

  val mainActivityViewModel by lazy {
    ViewModelProviders.of(activity!!)[MainActivityViewModel::class.java]
  }

  private val adapter: NotebookAdapter by lazy {
    NotebookAdapter()
  }

  /**
   * Built once on first access and cached, including a null result if there was no context at that
   * moment.
   */
  val noteToolView by lazy {
    context?.let { inflate2(it, R.layout.layout_note_tool) }
  }

  /**
   * Wraps the adapter so ItemTouchHelper can drag rows; its pinned position is moved to 1 when the
   * header row exists and back to 0 when it does not.
   */
  private val moveCallback: ItemTouchHelperCallback by lazy {
    ItemTouchHelperCallback(adapter)
  }

  private val itemTouchHelper: ItemTouchHelper by lazy {
    ItemTouchHelper(moveCallback)
  }

  /**
   * Invoked by LoginFragment through loginCallback, and reads pendingAction at call time, so each
   * caller sets the code before showing the dialog. Any code other than 0 or 1 opens the list for
   * the first notebook.
   */
  private var afterLoginAction: () -> Unit = {
    when (pendingAction) {
      1 -> {
        openNewNote()
      }

      // Same steps as the logged-in path of the add-notebook button: hide the keyboard, prepare,
      // then show the create dialog.
      0 -> {
        activity?.run {
          hideKeyboard()
        }
        context?.run {
          beforeCreateNotebook(this)
        }
        val diagFrag = CreateBookFragment.newInstance()
        diagFrag.showDialog(fragmentManager!!)
      }

      else -> {
        val book = NotebookRepository.getInstance().getFirstNotebook()
        // On tablets the list goes into the fl_note_list pane; on phones the default container is
        // used.
        if (isPad) {
          appContext.replaceFragmentIfActivity(
              NoteListFragment.newInstance(book),
              R.id.fl_note_list,
              false,
              false
          )
        } else {
          appContext.replaceFragmentIfActivity(NoteListFragment.newInstance(book))
        }

      }
    }
  }

  /**
   * Tablets show CreateNoteFragment for the first notebook on the back stack, phones use the
   * activity's create-note screen. The creation event is logged in both cases.
   */
  private fun openNewNote() {
    if (isPad) {
      context?.apply {
        replaceFragmentIfActivity(
            CreateNoteFragment.newInstance(NotebookRepository.getInstance().getFirstNotebook()),
            backStack = true
        )
      }
    } else {
      activity!!.openCreateNote()
    }
    GAEventSendUtil.logNoteCreate("笔记首页")
  }

  // 登录后要继续的操作：0 新建笔记本，1 新建笔记，2 打开笔记列表
  private var pendingAction = 0
  private var notebookObserver: Observer<List<Notebook>>? = null
  private var noteCountObserver: Observer<Int>? = null

  private var viewInitialized = false

  /**
   * Reuses the notebook row layout with an "all notes" icon and title, passing the RecyclerView's
   * parent as the layout parent. A tap opens NoteListFragment without a notebook argument, which
   * on tablets goes into the fl_note_list pane after the keyboard is hidden.
   */
  private fun createHeaderView() = with(requireView().findViewById<RecyclerView>(R.id.rv_list)) {
    context.inflateInto(R.layout.item_notebook, parent as ViewGroup, false).apply {
      findViewById<ImageView>(R.id.iv_notebook).setImageResource(R.drawable.ic_note_all)
      findViewById<TextView>(R.id.tv_title).text = getString(R.string.note_header_note)
      setOnClick {
        if (isPad) {
          activity?.run {
            hideKeyboard()
          }
          this@NoteFragment.context?.run {
            replaceFragmentIfActivity(
                NoteListFragment.newInstance(),
                R.id.fl_note_list,
                false,
                false
            )
          }
        } else {
          this@NoteFragment.context?.run {
            replaceFragmentIfActivity(NoteListFragment.newInstance())
          }
        }
      }
    }
  }

  /**
   * When the page becomes visible on a tablet, an editor already in the detail pane is told it is
   * ready. Then the adapter is notified, the floating button is shown or hidden, and the sync
   * check receives the hidden state.
   */
  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    val finalVisible = !hidden
    if (isPad && activity != null) {
      // 平板上切换fragment的时候，告知editor
      if (finalVisible) {
        // The cast below only runs once this type check passes, so a different fragment or an
        // empty pane is left alone.
        if (activity!!.supportFragmentManager.findFragmentById(R.id.fl_note_detail) is BaseEditNoteFragment) {
          val editFragment =
            activity!!.supportFragmentManager.findFragmentById(R.id.fl_note_detail) as BaseEditNoteFragment
          editFragment.onEditorReady()
        }
      }
    }
    if (finalVisible) {
      adapter.onPageVisible()
    }
    // The floating button follows page visibility: shown while this page is visible,
    // hidden otherwise.
    view?.findViewById<NoteFloatButton>(R.id.fab_edit_note)?.run {
      if (finalVisible) {
        show()
      } else {
        hide()
      }
    }
    UploadSyncNoteDatasource.getInstance().syncIfNeeded(this, !finalVisible)
  }

  override val layoutId = R.layout.layout_fragment_notebook

  /**
   * Rebinds every row so that bound views pick up the new configuration.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    requireView().findViewById<RecyclerView>(R.id.rv_list).adapter?.notifyDataSetChanged()
  }

  override fun initData() {
  }

  override fun setupToolbar() {
  }

  override fun initView() {
    // Tablet layout: the tool view is inserted at index 1 of fl_note_content, below ll_content and
    // against the bottom of its parent. ll_content then gets height 0, so it stretches from the
    // top of the parent to the top of ll_note_all_tool, and the divider and detail pane are made
    // visible.
    if (isPad) {
      requireView().findViewById<TextView>(R.id.tv_note).hide(gone = true)
      screenAdapt = ScreenAdapt().adaptWidth(requireView().findViewById<FrameLayout>(R.id.fl_note), 319, 400)
      val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      lp.topToBottom = requireView().findViewById<LinearLayout>(R.id.ll_content).id
      lp.bottomToBottom = requireView().findViewById<ConstraintLayout>(R.id.fl_note_content).id
      requireView().findViewById<ConstraintLayout>(R.id.fl_note_content)
        .addView(noteToolView, 1, lp)
      val contentLp =
        ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
      contentLp.topToTop = requireView().findViewById<ConstraintLayout>(R.id.fl_note_content)
        .id
      contentLp.bottomToTop =
        requireView().findViewById<LinearLayout>(R.id.ll_note_all_tool).id
      requireView().findViewById<LinearLayout>(R.id.ll_content).setLayoutParams(contentLp)
      val divider = requireView().findViewById<View>(R.id.line)
      divider.visible()
      val fragmentContainer = requireView().findViewById<FrameLayout>(R.id.fl_note_detail)
      fragmentContainer.visible()
      // Starts as an empty note, and only a logged-in user with an empty detail pane gets the
      // repository's first note. If that lookup returns null, the elvis below falls back to an
      // empty note again.
      var initNote: Note? = Note()
      if (UserContext.getInstance().isLoggedIn && activity!!.supportFragmentManager.findFragmentById(
          R.id.fl_note_detail
        ) == null) {
        //    如果未登录，返回空的note
        initNote = NoteRepository.getInstance().getFirstNote()
      }
      initNote = initNote ?: Note()
      // An existing detail fragment, such as one restored by the fragment manager, is kept rather
      // than replaced.
      if (activity!!.supportFragmentManager.findFragmentById(R.id.fl_note_detail) == null) {
        activity!!.showNoteDetail(initNote)
      }
    }
    viewInitialized = true
    with(requireView().findViewById<RecyclerView>(R.id.rv_list)) {
      adapter = this@NoteFragment.adapter
      itemTouchHelper.attachToRecyclerView(this)
    }
    // A row click starts a drag through the shared ItemTouchHelper.
    adapter.onItemClick = {
      itemTouchHelper.startDrag(it)
    }
    // isClickAllowed gates repeated taps. Code 2 makes afterLoginAction open the list for the
    // first notebook once login completes.
    adapter.onNotLoggedIn = {
      if (isClickAllowed()) {
        val diagFrag = LoginFragment.newInstance()
        diagFrag.loginCallback = afterLoginAction
        pendingAction = 2
        diagFrag.showDialog(fragmentManager!!)
      }
    }
    requireView().findViewById<ImageView>(R.id.iv_note_add).setOnClick {
      if (isClickAllowed()) {
        if (UserContext.getInstance().isLoggedIn) {
          activity?.run {
            hideKeyboard()
          }
          context?.run {
            beforeCreateNotebook(this)
          }
          CreateBookFragment.newInstance().showDialog(fragmentManager!!)
        } else {
          val diagFrag = LoginFragment.newInstance()
          diagFrag.loginCallback = afterLoginAction
          pendingAction = 0
          diagFrag.showDialog(fragmentManager!!)
        }
      }
    }
    with(requireView().findViewById<NoteFloatButton>(R.id.fab_edit_note)) {
      setOnClick {
        if (isClickAllowed()) {
          if (UserContext.getInstance().isLoggedIn) {
            openNewNote()
          } else {
            val diagFrag = LoginFragment.newInstance()
            diagFrag.loginCallback = afterLoginAction
            pendingAction = 1
            diagFrag.showDialog(fragmentManager!!)
          }
        }
      }
    }

    // Kept in fields so the login-state handler can remove them and register the same instances
    // again.
    notebookObserver = Observer {
      adapter.setData(it)
    }
    // A count of, for example, 5 adds the header once and sets its title to the header text
    // followed by " (5)". A null or 0 count removes the header and resets the pinned position to
    // 0.
    noteCountObserver = Observer {
      if (it != null && it != 0) {
        if (!adapter.getHasHeaderView()) {
          adapter.addHeaderView(createHeaderView())
          moveCallback.setPinnedPosition(1)
        }
        adapter.getHeaderView(0)?.run {
          findViewById<TextView>(R.id.tv_title)?.text =
            String.format("%s (%s)", getString(R.string.note_header_note), it)
        }
      } else {
        if (adapter.getHasHeaderView()) {
          adapter.removeAllHeaderViews()
          moveCallback.setPinnedPosition(0)
        }
      }
    }

    // Signed-out users see a single placeholder notebook with the default title, and no ViewModel
    // data is observed.
    if (UserContext.getInstance().isLoggedIn) {
      noteViewModel.notebooks.observe(this, notebookObserver!!)
      noteViewModel.noteCount.observe(this, noteCountObserver!!)
    } else {
      adapter.setData(
          mutableListOf(
              Notebook(
                  title = getString(R.string.note_default_notebook)
              )
          )
      )
    }

    // Runs on every change of isLineLD. Both LiveData first drop their observers registered with
    // this fragment as owner, so the same observers are not registered twice.
    mainActivityViewModel.isLineLD.observe(viewLifecycleOwner) {
      if (noteViewModel.notebooks.hasObservers()) {
        noteViewModel.notebooks.removeObservers(this)
      }
      if (noteViewModel.noteCount.hasObservers()) {
        noteViewModel.noteCount.removeObservers(this)
      }
      // After login the data is reloaded and observed again, and tablets show the first note, or
      // an empty one if there is none.
      if (UserContext.getInstance().isLoggedIn) {
        noteViewModel.reload()
        noteViewModel.notebooks.observe(this, notebookObserver!!)
        noteViewModel.noteCount.observe(this, noteCountObserver!!)
        if (isPad) {
          val initNote = NoteRepository.getInstance().getFirstNote() ?: Note()
          activity!!.showNoteDetail(initNote)

        }
      } else {
        // After logout the header and the list are reset to the placeholder notebook. Tablets show
        // an empty note and remove any NoteListFragment from the list pane.
        if (adapter.getHasHeaderView()) {
          adapter.removeAllHeaderViews()
          moveCallback.setPinnedPosition(0)
        }
        adapter.clearData()
        adapter.setData(
            mutableListOf(
                Notebook(
                    title = getString(R.string.note_default_notebook)
                )
            )
        )
        if (isPad) {
          val initNote = Note()
          activity!!.showNoteDetail(initNote)
          // 移除note list fragment
          val noteListFragment = activity!!.supportFragmentManager.findFragmentById(R.id.fl_note_list)
          if (noteListFragment != null && noteListFragment is NoteListFragment) {
            activity!!.removeFragmentIfActivity(noteListFragment)
          }
        }
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Reports false, turning off the base class's analytics switch for this screen.
   */
  override val isGaEnabled: Boolean
    get() {
    return false
  }

}
