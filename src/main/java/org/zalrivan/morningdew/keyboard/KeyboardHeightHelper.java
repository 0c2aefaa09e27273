/*
 * Measures soft keyboard height with an invisible, zero-width popup whose visible frame shrinks
 * when the keyboard opens. Each layout pass of the popup's content recomputes the height from the
 * display size and that frame, then sends it through one dispatch point to the listener. When a
 * lifecycle owner is given, its events mute dispatch while paused and release the popup on
 * destroy. showAtAnchor puts the popup on screen.
 */
package org.zalrivan.morningdew.keyboard;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import listener.KeyboardHeightListener;

import org.zalrivan.morningdew.ext.WindowInsetsExt;
import org.zalrivan.morningdew.util.AppSettings;

public class KeyboardHeightHelper extends PopupWindow implements LifecycleObserver {
    private Activity activity;
    private View contentView;
    private KeyboardHeightListener listener;
    private View anchorView;
    /**
     * Starts true so heights reach the listener even before any ON_RESUME arrives.
     */
    private boolean resumed = true;

    public KeyboardHeightHelper(Activity context, KeyboardHeightListener listener) {
        super(context);
        // The activity is used as lifecycle owner only when it implements LifecycleOwner;
        // otherwise pause, resume and destroy never run automatically, and the caller must call
        // release.
        this.init(context, context instanceof LifecycleOwner ? (LifecycleOwner) context : null, listener);
    }

    public KeyboardHeightHelper(Activity context, LifecycleOwner lifecycleOwner, KeyboardHeightListener listener) {
        super(context);
        this.init(context, lifecycleOwner, listener);
    }

    private int getOrientation() {
        return this.activity.getResources().getConfiguration().orientation;
    }

    private void init(Activity context, LifecycleOwner lifecycleOwner, KeyboardHeightListener listener) {
        this.activity = context;
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(this);
        }

        this.setListener(listener);
        this.contentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(2131558589, null, false);
        this.setContentView(this.contentView);
        // Zero-width, full-height popup that resizes with the soft input so the visible frame can be measured
        this.setSoftInputMode(21);
        this.setInputMethodMode(1);
        this.anchorView = context.findViewById(android.R.id.content);
        this.setWidth(0);
        this.setHeight(-1);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
    }

    private void dispatchHeight(int height, int orientation) {
        // Heights are dropped while paused, and after release, which nulls the listener.
        if (this.resumed && this.listener != null) {
            this.listener.onKeyboardHeightChanged(height, orientation);
        }

    }

    private void onGlobalLayout() {
        if (this.contentView != null) {
            this.calculateKeyboardHeight();
        }

    }

    private void calculateKeyboardHeight() {
        Point size = new Point();
        Display d = this.activity.getWindowManager().getDefaultDisplay();
        d.getSize(size);
        Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        int currentOrientation = this.getOrientation();
        int topHeight = 0;
        if (Build.VERSION.SDK_INT >= 28) {
            topHeight = WindowInsetsExt.getTopCutoutHeight(this.activity);
        }

        // The height is the gap between the display height plus any top cutout and the bottom of
        // the visible frame, e.g. 2000 + 80 - 1300 = 780 pixels.
        int keyboardHeight = size.y + topHeight - r.bottom;
        if (AppSettings.isAndroid15OrNewer()) {
            WindowInsetsCompat windowInsetsCompat = ViewCompat.getRootWindowInsets(this.anchorView);
            if (windowInsetsCompat != null) {
                Insets navigationBar = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars());
                // On Android 15 or newer the cutout is ignored and the navigation bar inset is
                // subtracted instead, e.g. 2000 - 1300 - 120 = 580; if no root insets are
                // available, the earlier value is kept.
                keyboardHeight = size.y - r.bottom - navigationBar.bottom;
            }
        }

        // Zero means the keyboard is hidden; any other value is dispatched as computed, together
        // with the current orientation, in either orientation.
        if (keyboardHeight == 0) {
            this.dispatchHeight(0, currentOrientation);
        } else if (currentOrientation == 1) {
            this.dispatchHeight(keyboardHeight, currentOrientation);
        } else {
            this.dispatchHeight(keyboardHeight, currentOrientation);
        }

    }

    private void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener before dismissing so no later layout pass can report to it.
     */
    public void release() {
        this.listener = null;
        this.dismiss();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        this.release();
    }

    public void showAtAnchor() {
        // Shows only once, and only after the anchor has a window token, i.e. is attached to a
        // window; otherwise the call does nothing and must be repeated later.
        if (!this.isShowing() && this.anchorView.getWindowToken() != null) {
            this.setBackgroundDrawable(new ColorDrawable(0));
            this.showAtLocation(this.anchorView, 0, 0, 0);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        this.resumed = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        this.resumed = true;
    }
}
