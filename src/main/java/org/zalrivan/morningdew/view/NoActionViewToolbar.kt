/*
 * A Toolbar that on tablets, as App.getInstance().isTablet() reports, tells callers that no action
 * view is expanded, and on other devices keeps Toolbar's own answer.
 */
package org.zalrivan.morningdew.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import org.zalrivan.morningdew.app.App

class NoActionViewToolbar : Toolbar {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun hasExpandedActionView(): Boolean {
        return if (App.getInstance().isTablet()) {
            false
        } else {
            super.hasExpandedActionView()
        }
    }

}
