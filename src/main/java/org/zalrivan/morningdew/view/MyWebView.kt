/*
 * A WebView with scrollbars off and a transparent background that applies StatusBarUtil to the
 * activity behind its context. It reports each finished draw pass to an optional callback, set
 * either as an interface or as a lambda.
 */
package org.zalrivan.morningdew.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView
import com.blankj.utilcode.util.ActivityUtils
import org.zalrivan.morningdew.util.StatusBarUtil

class MyWebView : WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    internal var playFinish: PlayFinishCallback? = null

    init {
        ActivityUtils.getActivityByContext(context)?.let { StatusBarUtil.setup(it) }
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        setBackgroundColor(Color.TRANSPARENT)
        background?.alpha = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Runs after every draw pass, not once, so the callback fires on each redraw for as long
        // as it is set.
        playFinish?.onPlayFinish()
    }

    fun setPlayFinish(playFinish: PlayFinishCallback) {
        this.playFinish = playFinish
    }

    fun setPlayFinish(listener: () -> Unit) {
        // Wrapping the lambda lets both overloads share the single playFinish field.
        setPlayFinish(PlayFinishAdapter(listener))
    }

    interface PlayFinishCallback {
        fun onPlayFinish()
    }


    class PlayFinishAdapter(private val listener: () -> Unit) : PlayFinishCallback {

        override fun onPlayFinish() {
            listener.invoke()
        }

    }
}
