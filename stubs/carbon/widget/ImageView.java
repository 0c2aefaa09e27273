// Stand-in for Carbon's carbon.widget.ImageView (tk.zielony:carbon, not served): an ImageView with rounded
// corners (corner radius, cut with a corner mask) and an optional stroke around its outline.
package carbon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.shape.ShapeAppearanceModel;

import carbon.Carbon;

public class ImageView extends android.widget.ImageView {
    // Read by name through reflection by subclasses (FixThumbnailImageView): keep the names.
    private Path cornersMask = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boundsRect = new RectF();
    private final float[] radii = new float[8];
    private float cornerRadius;
    private int strokeColor;
    private ShapeAppearanceModel shapeModel = new ShapeAppearanceModel();

    public ImageView(Context context) {
        super(context);
        init();
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * These constructors read no Carbon XML attributes such as carbon_cornerRadius, unlike Carbon,
     * which applies them when inflating, so corners here come only from setCornerRadius.
     */
    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is always one dp wide here and has no width setter, unlike Carbon, where the
        // stroke width can be set.
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    /** Corners in the order top-left, top-right, bottom-right, bottom-left. */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.cornerRadius = topLeft;
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        shapeModel = ShapeAppearanceModel.builder()
                .setTopLeftCornerSize(topLeft)
                .setTopRightCornerSize(topRight)
                .setBottomRightCornerSize(bottomRight)
                .setBottomLeftCornerSize(bottomLeft)
                .build();
        updateCornersMask();
        invalidate();
    }

    public ShapeAppearanceModel getShapeModel() {
        return shapeModel;
    }

    public void setStroke(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setMarginTop(int margin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = margin;
            setLayoutParams(params);
        }
    }

    private boolean hasCorners() {
        for (float r : radii) {
            if (r > 0) return true;
        }
        return false;
    }

    private void updateCornersMask() {
        boundsRect.set(0, 0, getWidth(), getHeight());
        cornersMask.reset();
        cornersMask.addRoundRect(boundsRect, radii, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCornersMask();
    }

    @Override
    public void draw(Canvas canvas) {
        if (hasCorners() && getWidth() > 0 && getHeight() > 0) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            super.draw(canvas);
            paint.setXfermode(Carbon.CLEAR_MODE);
            cornersMask.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(cornersMask, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        } else {
            super.draw(canvas);
        }
        if (strokeColor != 0 && getWidth() > 0 && getHeight() > 0) {
            strokePaint.setColor(strokeColor);
            cornersMask.setFillType(Path.FillType.WINDING);
            canvas.drawPath(cornersMask, strokePaint);
        }
    }
}
