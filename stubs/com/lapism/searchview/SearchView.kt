// Stand-in for the app's fork of Lapism SearchView (com.lapism:searchview, JCenter only, not served): a search bar
// (menu/back button, query field with the earlier searches of its history key as suggestions, clear and voice
// buttons) over a tab strip. Focusing the field opens it, the back button or losing focus closes it; submitting a
// query reports it, adds it to the history and closes the bar.
package com.lapism.searchview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import com.flyco.tablayout.SlidingTabLayout
import org.zalrivan.morningdew.R

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnQueryTextListener {
        fun onQueryTextChange(newText: String?): Boolean
        fun onQueryTextSubmit(query: String): Boolean
    }

    interface OnOpenCloseListener {
        fun onClose(): Boolean
        fun onOpen(): Boolean
    }

    fun interface OnMenuClickListener {
        fun onMenuClick()
    }

    private val bar = LinearLayout(context)
    private val menuButton = ImageView(context)
    private val queryField = AutoCompleteTextView(context)
    private val clearButton = ImageView(context)
    private val voiceButton = ImageView(context)

    // The tab strip reads its attributes when created, so it comes from a layout.
    val tabLayout = LayoutInflater.from(context).inflate(R.layout.search_view_tab_layout, this, false) as SlidingTabLayout

    private var queryTextListener: OnQueryTextListener? = null
    private var openCloseListener: OnOpenCloseListener? = null
    private var menuClickListener: OnMenuClickListener? = null
    private var shouldClearOnClose = true
    private var searchDbKey = ""
    private var open = false

    init {
        orientation = VERTICAL
        val density = resources.displayMetrics.density
        val buttonSize = (48 * density).toInt()

        bar.orientation = HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        menuButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        menuButton.scaleType = ImageView.ScaleType.CENTER
        menuButton.setOnClickListener {
            if (open) close() else menuClickListener?.onMenuClick()
        }
        bar.addView(menuButton, LayoutParams(buttonSize, buttonSize))

        queryField.setSingleLine()
        queryField.imeOptions = EditorInfo.IME_ACTION_SEARCH
        queryField.threshold = 1
        queryField.background = null
        queryField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                clearButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                queryTextListener?.onQueryTextChange(s?.toString())
            }
        })
        queryField.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                submit()
                true
            } else {
                false
            }
        }
        queryField.setOnItemClickListener { _, _, _, _ -> submit() }
        queryField.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) open() else if (open) close()
        }
        bar.addView(queryField, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        clearButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material)
        clearButton.scaleType = ImageView.ScaleType.CENTER
        clearButton.visibility = View.GONE
        clearButton.setOnClickListener { queryField.setText("") }
        bar.addView(clearButton, LayoutParams(buttonSize, buttonSize))

        voiceButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_voice_search_api_material)
        voiceButton.scaleType = ImageView.ScaleType.CENTER
        voiceButton.visibility = View.GONE
        voiceButton.setOnClickListener { startVoiceSearch() }
        bar.addView(voiceButton, LayoutParams(buttonSize, buttonSize))

        addView(bar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        tabLayout.visibility = View.GONE
        addView(tabLayout)
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener) {
        queryTextListener = listener
    }

    fun setOnOpenCloseListener(listener: OnOpenCloseListener) {
        openCloseListener = listener
    }

    fun setOnMenuClickListener(listener: OnMenuClickListener) {
        menuClickListener = listener
    }

    /** Whether closing the search also clears the query. */
    fun setShouldClearOnClose(shouldClearOnClose: Boolean) {
        this.shouldClearOnClose = shouldClearOnClose
    }

    /** Whether the search bar casts a shadow on what lies under it. */
    fun setShadow(shadow: Boolean) {
        bar.elevation = if (shadow) 4 * resources.displayMetrics.density else 0f
    }

    /** Shows the voice button when speech recognition is available. */
    fun setVoice(voice: Boolean) {
        val recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        val available = context.packageManager.queryIntentActivities(recognizer, 0).isNotEmpty()
        voiceButton.visibility = if (voice && available) View.VISIBLE else View.GONE
    }

    /** The key under which this search keeps its history; earlier searches are offered as suggestions. */
    fun setSearchDbKey(key: String) {
        searchDbKey = key
        updateSuggestions()
    }

    private fun open() {
        if (open) return
        open = true
        openCloseListener?.onOpen()
    }

    private fun close() {
        if (!open) return
        open = false
        if (shouldClearOnClose) queryField.setText("")
        queryField.clearFocus()
        hideKeyboard()
        openCloseListener?.onClose()
    }

    private fun submit() {
        val query = queryField.text.toString().trim()
        if (query.isEmpty()) return
        addToHistory(query)
        queryField.dismissDropDown()
        queryTextListener?.onQueryTextSubmit(query)
        // A submitted search closes the bar; the query stays unless shouldClearOnClose is set.
        close()
    }

    private fun startVoiceSearch() {
        val activity = context as? Activity ?: return
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        activity.startActivityForResult(intent, VOICE_REQUEST_CODE)
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(queryField.windowToken, 0)
    }

    private fun history(): List<String> {
        val saved = preferences().getString(searchDbKey, "") ?: ""
        return saved.split('\n').filter { it.isNotEmpty() }
    }

    private fun addToHistory(query: String) {
        // Newest first, without repeats.
        val entries = (listOf(query) + history().filter { it != query }).take(MAX_HISTORY)
        preferences().edit().putString(searchDbKey, entries.joinToString("\n")).apply()
        updateSuggestions()
    }

    private fun updateSuggestions() {
        queryField.setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, history()))
    }

    private fun preferences() = context.getSharedPreferences("search_view_history", Context.MODE_PRIVATE)

    companion object {
        private const val VOICE_REQUEST_CODE = 1234
        private const val MAX_HISTORY = 20
    }
}
