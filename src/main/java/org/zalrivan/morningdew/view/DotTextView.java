/*
 * Extends TextView to optionally paint a filled dot over its text, at a fixed point 42dp from the
 * left and 14dp from the top, whatever the text's length. setHasDot turns it on or off, and the
 * dot color comes from the styled attribute or from setDotColor.
 */
package org.zalrivan.morningdew.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.util.DisplayUtil;

@SuppressLint("AppCompatCustomView")
public class DotTextView extends TextView {
    protected Rect textBounds;
    protected int dotColor = 0xFFF22B2B;
    protected int dotRadius;
    protected boolean hasDot;

    public DotTextView(Context context) {
        super(context);

        initAttributes(null, 0);
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs, 0);
    }

    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        textBounds = new Rect();
        // Stored as 6dp, but drawDot halves it with integer division, so the drawn radius is half
        // this value.
        dotRadius = DisplayUtil.dpToPx(6);
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DotTextView, defStyle, 0);

        if (a.hasValue(0)) {
            dotColor = a.getColor(0, 0xFFF22B2B);
        }

        a.recycle();
    }

    protected void drawDot(Canvas canvas) {
        canvas.drawCircle(DisplayUtil.dpToPx(42),
                DisplayUtil.dpToPx(14),
                dotRadius / 2,
                getPaint());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hasDot) return;

        // The dot borrows the TextView's own paint, so the text color is saved and restored
        // afterwards; otherwise later text draws would use the dot color.
        int textColor = getPaint().getColor();

        // The text bounds are measured before drawDot runs, so a subclass that overrides drawDot
        // can place the dot relative to the text.
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);
        getPaint().setColor(dotColor);

        drawDot(canvas);

        getPaint().setColor(textColor);
    }


    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
        invalidate();
    }

    public void setHasDot(boolean hasDot) {
        this.hasDot = hasDot;
        invalidate();
    }

    public void setOnDotChangeListener(DotTextView.OnDotChangeListener onDotChangeListener) {}

    public interface OnDotChangeListener {}
}
