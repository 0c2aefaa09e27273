/*
 * Clips an ImageView's drawing to a rectangle with separately rounded corners. The radii come from
 * styled attributes, one per corner plus one that sets all four, or from setRound and setTopRound.
 * onDraw builds the outline path on each draw and clips super.onDraw to it. It draws normally when
 * every radius is zero or the view has no size.
 */
package org.zalrivan.morningdew.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.zalrivan.morningdew.R;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    private RectF rect;
    private Path path;
    private Paint paint;
    private float topLeftRadius = 0;
    private float topRightRadius = 0;
    private float bottomLeftRadius = 0;
    private float bottomRightRadius = 0;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        //抗锯齿
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect = new RectF();
        path = new Path();
        if (Build.VERSION.SDK_INT < 19) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //读取属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // The per-corner values are read first, so the all-corners attribute at index 2, when
        // present, overrides them.
        if (array.hasValue(1)) {
            topLeftRadius = array.getDimension(1, 0);
        }
        if (array.hasValue(4)) {
            topRightRadius = array.getDimension(4, 0);
        }
        if (array.hasValue(0)) {
            bottomLeftRadius = array.getDimension(0, 0);
        }
        if (array.hasValue(3)) {
            bottomRightRadius = array.getDimension(3, 0);
        }
        if (array.hasValue(2)) {
            float radius = array.getDimension(2, 0);
            topLeftRadius = radius;
            topRightRadius = radius;
            bottomLeftRadius = radius;
            bottomRightRadius = radius;
        }
        array.recycle();
    }

    /**
     * Returns only the top-left radius; ShadowLayout reads it to round its shadow.
     */
    public float getCornerRadius() {
        return topLeftRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bottomLeftRadius > 0 || topLeftRadius > 0 || bottomRightRadius > 0 || topRightRadius > 0) {
            // Caps each radius at half the smaller side, using integer division. Example: a 100x60
            // view caps 40 to 30. The capped value is kept in a local, so the field keeps the
            // configured radius if the view later grows.
            int minRadius = Math.min(getWidth() / 2, getHeight() / 2);
            float bottomLeftRadius = Math.min(this.bottomLeftRadius, minRadius);
            float topLeftRadius = Math.min(this.topLeftRadius, minRadius);
            float bottomRightRadius = Math.min(this.bottomRightRadius, minRadius);
            float topRightRadius = Math.min(this.topRightRadius, minRadius);
            // A zero-sized view has no area to clip, so it is drawn unclipped.
            if (getWidth() == 0 || getHeight() == 0) {
                super.onDraw(canvas);
                return;
            }
            // The outline is traced clockwise from the left edge. Each corner with a radius is a
            // 90-degree arc in a square whose side is twice that radius, and arcTo with
            // forceMoveTo false joins it to the previous point with a straight line. A zero radius
            // leaves a sharp corner.
            path.reset();
            //左上
            if (topLeftRadius > 0) {
                path.moveTo(0, topLeftRadius);
                // Example: radius 20 puts the arc in the box from 0,0 to 40,40, sweeping from 180
                // to 270 degrees, that is, from the left side up to the top.
                rect.set(0, 0, topLeftRadius * 2, topLeftRadius * 2);
                path.arcTo(rect, 180, 90, false);
            } else {
                path.moveTo(0, 0);
            }
            //右上
            if (topRightRadius > 0) {
                path.lineTo(getWidth() - topRightRadius, 0);
                rect.set(getWidth() - topRightRadius * 2, 0, getWidth(), 0 + topRightRadius * 2);
                path.arcTo(rect, 270, 90, false);
            } else {
                path.lineTo(getWidth(), 0);
            }
            //右下
            if (bottomRightRadius > 0) {
                path.lineTo(getWidth(), getHeight() - bottomRightRadius);
                rect.set(getWidth() - bottomRightRadius * 2, getHeight() - bottomRightRadius * 2, getWidth(), getHeight());
                path.arcTo(rect, 0, 90, false);
            } else {
                path.lineTo(getWidth(), getHeight());
            }
            //左下
            if (bottomLeftRadius > 0) {
                path.lineTo(getWidth() - bottomLeftRadius, getHeight());
                rect.set(0, getHeight() - bottomLeftRadius * 2, bottomLeftRadius * 2, getHeight());
                path.arcTo(rect, 90, 90, false);
            } else {
                path.lineTo(0, getHeight());
            }
            path.close();
            // Saving before the clip and restoring after it limits the clip to the image, so later
            // drawing on this canvas is unaffected.
            canvas.save();
            canvas.clipPath(path);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Values are in pixels. Only a redraw is needed, since the size does not change.
     */
    public void setRound(int radius) {
        this.topLeftRadius = this.topRightRadius = this.bottomLeftRadius = this.bottomRightRadius = radius;
        invalidate();
    }

    /**
     * The bottom corners keep their current radii.
     */
    public void setTopRound(int radius) {
        this.topLeftRadius = this.topRightRadius = radius;
        invalidate();
    }
}
