/*
 * Draws a numeric badge: nothing for counts of zero or less, a circle of the configured radius for
 * 1 to 9, and a rounded rectangle widened to fit the text for 10 and above, with counts over 99
 * shown as "99+". onMeasure sizes the view from the number, radius and stroke width. onDraw paints
 * optional fill and stroke layers and then the centered text, all with the one textPaint. Setters
 * store a value and redraw, and setNumber also requests a new layout.
 */
package org.zalrivan.morningdew.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import org.zalrivan.morningdew.R;

public class BadgeView extends View {
    private RectF rect;
    private TextPaint textPaint;
    private int solidColor;
    private int strokeColor;
    private float radius;
    private int number;
    private int textColor;
    private float strokeWidth;

    public BadgeView(Context context) {
        super(context);

        initAttributes(null, 0);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs, defStyleAttr);
    }

    private int dpToPx(float dpValue) {
        // Uses the system display density rather than the view's context and rounds to the nearest
        // pixel: 8dp at density 2.75 is 22 + 0.5, truncated to 22.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        rect = new RectF();
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.BadgeView, defStyle, 0);

        // Without these attributes the fill and stroke colors stay 0, which onDraw treats as
        // switched off.
        if (a.hasValue(7)) {
            solidColor = a.getColor(7, 0xFFFF0000);
        }
        if (a.hasValue(8)) {
            strokeColor = a.getColor(8, 0);
        }
        radius = a.getDimension(6, dpToPx(8));
        a.recycle();

        // Text size comes from the standard android:textSize attribute and defaults to 12dp.
        TypedArray a2 = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
        float sizeInPixels = a2.getDimension(0, dpToPx(12));
        textColor = Color.WHITE;
        a2.recycle();

        strokeWidth = dpToPx(1);

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(sizeInPixels);
    }

    public String getNumberStr() {
        if (number <= 0) return "";
        else if (number > 99) return "99+";
        else return "" + number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number <= 0) return;

        String str = getNumberStr();

        // Fill and stroke share textPaint with the text, so style and color are set before each
        // layer and set again before the text is drawn.
        if(solidColor != 0) {
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(solidColor);
            if (number >= 10) {
                rect.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rect, radius, radius, textPaint);
            } else {
                canvas.drawCircle(
                        getWidth() / 2f,
                        getHeight() / 2f,
                        radius, textPaint);
            }
        }

        if(strokeColor != 0) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(strokeColor);
            if (number >= 10) {
                rect.set(0 - strokeWidth,0 - strokeWidth,getWidth() + strokeWidth,getHeight() + strokeWidth);
                rect.inset(strokeWidth, strokeWidth);
                canvas.drawRoundRect(rect, radius, radius, textPaint);
            } else {
                canvas.drawCircle(
                        getWidth() / 2f,
                        getHeight() / 2f,
                        radius, textPaint);
            }
        }

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Places the baseline so the glyph box is vertically centered: with height 44, top -30 and
        // bottom 8, the baseline is 22 + 15 - 4 = 33.
        int baseLineY = (int) (getHeight() / 2 - top / 2 - bottom / 2);
        canvas.drawText(str, getWidth() / 2, baseLineY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Example with radius 22 and stroke 3: a count of 5
        // measures 47 by 47, and a count of 42 with 40px of text measures 65 by 47.
        if(number <= 0) setMeasuredDimension(0,0);
        else if(number < 10) {
            setMeasuredDimension((int)(radius * 2 + strokeWidth),(int)(radius * 2 + strokeWidth));
        } else {
            String str = getNumberStr();
            float width = textPaint.measureText(str);
            setMeasuredDimension((int)(width+ radius + strokeWidth),(int)(radius * 2 + strokeWidth));
        }

    }

    public void setNumber(int number) {
        this.number = number;
        // The measured size depends on the number, so a layout pass is requested before the
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }
}
