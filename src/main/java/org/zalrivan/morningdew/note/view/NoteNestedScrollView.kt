package org.zalrivan.morningdew.note.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * The note editor's scroll view. scrollByCode marks the next scroll as made by code; ignoreScroll
 * stops the scroll to a focused child (for example the editor getting focus while a keyword is
 * highlighted) until the user touches the view again.
 */
class NoteNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    var scrollByCode = false

    var ignoreScroll = false

    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect?): Int {
        if (ignoreScroll) {
            return 0
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollByCode = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            ignoreScroll = false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
