/*
 * Recolours drawables. tintDrawable sets an SRC_IN colour filter in place, and setTextColorAndTint
 * applies it with the text colour to a TextView's four compound drawables. applyTintList passes a
 * drawable through the compat DrawableTinting helpers with a ColorStateList and keeps usable
 * bounds on the result.
 */
package org.zalrivan.morningdew.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

import compat.DrawableTinting;

public class DrawableTintUtil {
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha shape and replaces its colours with the given one;
            // the drawable itself is changed and null passes through.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public static Drawable applyTintList(Drawable drawable, ColorStateList colorStateList) {
        if (drawable != null) {
            Drawable wrapped = DrawableTinting.wrap(drawable);
            Rect bounds = wrapped.getBounds();
            Drawable tintable = DrawableTinting.prepareForTint(wrapped);
            // A zero right or bottom edge means no size is set; then the intrinsic size is used
            // when both dimensions are known (-1 means none), so a 24 x 24 icon with empty bounds
            // ends with bounds 0,0,24,24. If neither applies, the tint is set without touching
            // bounds.
            if (!(bounds.right == 0 || bounds.bottom == 0)) {
                DrawableTinting.setTintList(tintable, colorStateList);
                tintable.setBounds(bounds);
                return tintable;
            } else if (!(tintable.getIntrinsicHeight() == -1 || tintable.getIntrinsicWidth() == -1)) {
                bounds.right = tintable.getIntrinsicWidth();
                bounds.bottom = tintable.getIntrinsicHeight();
                DrawableTinting.setTintList(tintable, colorStateList);
                tintable.setBounds(bounds);
                return tintable;
            }
            DrawableTinting.setTintList(tintable, colorStateList);
            return tintable;
        }
        return drawable;
    }

    public static void setTextColorAndTint(TextView textView, int textColor, int drawableColor) {
        textView.setTextColor(textColor);
        // API 17 and later read and write in relative order (start, top, end, bottom) so
        // right-to-left layouts keep each drawable on its side; older versions use left, top,
        // right, bottom. Null slots pass through untouched.
        if (Build.VERSION.SDK_INT >= 17) {
            Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
            textView.setCompoundDrawablesRelative(tintDrawable(compoundDrawablesRelative[0], drawableColor), tintDrawable(compoundDrawablesRelative[1], drawableColor), tintDrawable(compoundDrawablesRelative[2], drawableColor), tintDrawable(compoundDrawablesRelative[3], drawableColor));
            return;
        }
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(tintDrawable(compoundDrawables[0], drawableColor), tintDrawable(compoundDrawables[1], drawableColor), tintDrawable(compoundDrawables[2], drawableColor), tintDrawable(compoundDrawables[3], drawableColor));
    }
}
