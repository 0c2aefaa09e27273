/*
 * Hides or shows the soft keyboard through InputMethodManager, and can install touch listeners
 * over a whole view tree that hide it when anything other than a text field is touched.
 */
package org.zalrivan.morningdew.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    public static void hideKeyboard(Activity activity) {
        // The window token comes from the focused view; with nothing focused the call is skipped.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboard(Dialog dialog) {
        if (dialog != null && dialog.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) dialog.getContext().getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    private static boolean hideKeyboardOnTouch(Activity activity, View view, MotionEvent motionEvent) {
        hideKeyboard(activity);
        // Returning false leaves the touch unconsumed, so clicks and scrolling on the view still
        // work after the keyboard hides.
        return false;
    }

    public static void setupHideKeyboardOnTouch(Activity activity, View view) {
        // EditText views get no listener, so tapping a field does not hide the keyboard it needs;
        // setOnTouchListener replaces any listener already on the view.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((touchedView, motionEvent) -> hideKeyboardOnTouch(activity, touchedView, motionEvent));
        }
        // Recurses depth-first through every child, so one call on the root after inflation covers
        // the tree; views added later get no listener.
        if (view instanceof ViewGroup) {
            int i = 0;
            while (true) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (i < viewGroup.getChildCount()) {
                    setupHideKeyboardOnTouch(activity, viewGroup.getChildAt(i));
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }
}
