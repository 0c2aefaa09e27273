/*
 * Fills the whole canvas with the color the ColorStateList picks for the current drawable state,
 * or its default color when no state matches. getAlpha reports that same color's alpha channel.
 * setState also passes the state on to an AnimatedColorStateList.
 */
package app.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import carbon.animation.AnimatedColorStateList;

public class ColorStateDrawable extends Drawable implements AlphaSource {
    private ColorStateList colorStateList;

    public ColorStateDrawable(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(colorStateList.getColorForState(getState(), colorStateList.getDefaultColor()));
    }

    @Override
    public int getAlpha() {
        // The mask is needed because the shift keeps the sign bit; for example, 0x80FF0000 gives
        // 0x80, which is 128.
        return (colorStateList.getColorForState(getState(), colorStateList.getDefaultColor()) >> 24) & 0xFF;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Alpha comes only from the list's color, so a value set here is ignored.
     */
    @Override
    public void setAlpha(int i) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public boolean setState(int[] state) {
        // Passes the state on so an animated list can follow the change.
        if(colorStateList instanceof AnimatedColorStateList)
            ((AnimatedColorStateList)colorStateList).setState(state);
        return super.setState(state);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Reports every state change as visible, so the owner redraws with the new color.
        return true;
    }
}
