package org.lorsavan.screenadapt.adapt;

import android.view.View;

/**
 * One adaptation of a view to the current screen. {@link #adapt()} applies the values for the
 * current orientation; {@link ScreenAdapt#refreshAll()} calls {@link #onConfigureChanged()} on
 * every screen change, which adapts again unless a subclass handles the change itself.
 */
public abstract class ScreenAdjuster {
    protected final View view;

    public ScreenAdjuster(View view) {
        this.view = view;
    }

    public View getMView() {
        return view;
    }

    public void onConfigureChanged() {
        adapt();
    }

    public void adapt() {
    }
}
