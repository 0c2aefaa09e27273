/*
 * Draws a soft shadow beneath the first ImageView among its descendants, or beneath its first
 * child when there is none. It does this by filling a transparent shape whose paint carries a
 * shadow layer. Unless a shadow color attribute is set, each onDraw derives the color from that
 * image and reapplies the configured alpha. onMeasure raises the padding on each enabled side to
 * the shadow's extent, so children are laid out inside the room left for it. The shape is a circle
 * or a rounded rectangle, whose radius may be taken from a RoundImageView.
 */
package org.zalrivan.morningdew.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;

import org.zalrivan.morningdew.R;

public class ShadowLayout extends ConstraintLayout {

    public interface ColorProvider {
        int getColor2();
    }

    private Paint shadowPaint = new Paint();
    private RectF shadowRect = new RectF();
    private int shadowColor = Color.BLACK;
    private boolean customShadowColor = false;
    /**
     * Field initializers run after the super constructor, so getContext() inside dpToPx already
     * works here.
     */
    private float shadowRadius = dpToPx(6);
    private float cornerRadius = 0;
    private float shadowAlpha = 0.16f;
    private float shadowDx = 0;
    private float shadowDy = dpToPx(3);
    // 0x1 左, 0x10 上, 0x100 右, 0x1000 下
    private int shadowSides = 0x1111;
    private int shapeType = 1;
    // 1 表示圆角矩形
    // 16 表示圆

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private float dpToPx(float dpValue) {
        return (dpValue * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Tries a ColorProvider first, then a ColorDrawable's color, then the dominant color of the
     * bitmap's bottom quarter; any other drawable gives black. The ImageView casts depend on
     * onDraw calling this only with an ImageView.
     */
    private int resolveViewColor(View view) {
        int finalColor = Color.BLACK;
        if (view instanceof ColorProvider) {
            finalColor = ((ColorProvider) view).getColor2();
        } else if (((ImageView) view).getDrawable() instanceof ColorDrawable) {
            ColorDrawable drawable = (ColorDrawable) (((ImageView) view).getDrawable());
            finalColor = drawable.getColor();
        } else if (((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            // Example: a bitmap 401 high samples rows 300 to 401, because 401 / 4 * 3 is 100 * 3
            // in integer math; when there is no swatch, a fixed fallback color is used.
            Palette.Swatch swatch = Palette.from(bitmap)
                    .setRegion(0,
                            bitmap.getHeight() / 4 * 3,
                            bitmap.getWidth(),
                            bitmap.getHeight())
                    .generate().getDominantSwatch();
            finalColor = swatch != null ? swatch.getRgb() : Color.parseColor("#8D8D8D");
        }
        return finalColor;
    }

    private int applyAlpha(float withAlpha, int originColor) {
        // Replaces the color's alpha with withAlpha scaled to 0..255 and keeps its RGB. Example:
        // 0.16 gives 40 (0x28), so 0xFF336699 becomes 0x28336699.
        int alpha = Math.min(255, Math.max(0, (int) (withAlpha * 255)));

        int sourceAlpha = alpha;
        int sourceRed = 0xff & (originColor >> 16);
        int sourceGreen = 0xff & (originColor >> 8);
        int sourceBlue = (originColor & 0xff);
        return (sourceAlpha << 24) + (sourceRed << 16) + (sourceGreen << 8) + sourceBlue;
    }

    private void initAttributes(AttributeSet attrs) {
        // On older API levels hardware acceleration does not draw shadow layers on shapes, hence
        // the software layer. setWillNotDraw(false) is needed because a ViewGroup skips onDraw by
        // default.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        if (typedArray != null) {
            if (typedArray.hasValue(3)) {
                // Marks the color as fixed, so onDraw stops deriving it from the image.
                customShadowColor = true;
                shadowColor = typedArray.getColor(3, Color.BLACK);
            }
            if (typedArray.hasValue(0)) {
                shadowRadius = typedArray.getDimension(0, shadowRadius);
            }

            cornerRadius = typedArray.getDimension(1, 0);
            shadowDx = typedArray.getDimension(4, shadowDx);
            shadowDy = typedArray.getDimension(5, shadowDy);
            shadowSides = typedArray.getInt(7, 0x1111);
            shapeType = typedArray.getInt(6, 1);
            shadowAlpha = typedArray.getFloat(2, shadowAlpha);
            typedArray.recycle();
        }

        updateShadowPaint();
    }

    /**
     * Searches depth-first in child order. When a group holds no ImageView, its first child is
     * returned, and a caller one level up ignores it because it fails the instanceof check.
     */
    private View findImageView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ImageView) return view;
            if (view instanceof ViewGroup) {
                View innerView = findImageView((ViewGroup) view);
                if (innerView instanceof ImageView) return innerView;
            }
        }
        return viewGroup.getChildAt(0);
    }

    private View findRoundImageView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof RoundImageView) return view;
            if (view instanceof ViewGroup) {
                View innerView = findRoundImageView((ViewGroup) view);
                if (innerView instanceof RoundImageView) return innerView;
            }
        }
        return viewGroup.getChildAt(0);
    }

    private void updateShadowPaint() {
        // The alpha is reapplied to the stored base color on every update, and reset drops any
        // earlier shadow layer before the new one is set.
        int shadowColor = applyAlpha(shadowAlpha, this.shadowColor);
        shadowPaint.reset();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup runs onDraw before drawing its children, so the shadow lands underneath
        // them.
        super.onDraw(canvas);

        if (getChildCount() == 0) return;

        View imageView = findImageView(this);
        if (imageView.getVisibility() == View.INVISIBLE || imageView.getVisibility() == View.GONE)
            return;
        if (!customShadowColor && imageView instanceof ImageView) {
            shadowColor = resolveViewColor(imageView);
        }
        updateShadowPaint();

        shadowRect.left = imageView.getLeft();
        shadowRect.right = imageView.getRight();
        shadowRect.top = imageView.getTop();
        shadowRect.bottom = imageView.getBottom();

        // A side missing from shadowSides pulls the rect in by shadowRadius, tucking that side's
        // blur under the image. Example: 0x0111 has no bottom bit, so only the bottom edge moves
        // up.
        if ((shadowSides & 0x1) != 0x1) {
            shadowRect.left += shadowRadius;
        }
        if ((shadowSides & 0x10) != 0x10) {
            shadowRect.top += shadowRadius;
        }
        if ((shadowSides & 0x100) != 0x100) {
            shadowRect.right -= shadowRadius;
        }
        if ((shadowSides & 0x1000) != 0x1000) {
            shadowRect.bottom -= shadowRadius;
        }

        View roundImageView = findRoundImageView(this);
        // The adopted RoundImageView radius is written to the field, so it is kept on later draws
        // even if that view's radius changes.
        if (cornerRadius == 0 && roundImageView instanceof RoundImageView) {
            cornerRadius = ((RoundImageView) roundImageView).getCornerRadius();
        }
        if (shapeType == 1) {
            canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        } else if (shapeType == 16) {
            canvas.drawCircle(shadowRect.centerX(), shadowRect.centerY(), Math.min(shadowRect.width(), shadowRect.height()) / 2, shadowPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures once, enlarges the padding, then measures again so children are sized inside
        // the new padding. The current padding is the floor, so padding set by an earlier pass is
        // never reduced. Example: radius 19 and dy 10 give top padding 9 and bottom padding 29,
        // unless the existing padding is larger.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        if ((shadowSides & 0x1) != 0) {
            int shadowPadding = (int) (shadowRadius - shadowDx);
            paddingLeft = Math.max(shadowPadding, getPaddingLeft());
        }
        if ((shadowSides & 0x100) != 0) {
            int shadowPadding = (int) (shadowRadius + shadowDx);
            paddingRight = Math.max(shadowPadding, getPaddingRight());
        }
        if ((shadowSides & 0x10) != 0) {
            int shadowPadding = (int) (shadowRadius - shadowDy);
            paddingTop = Math.max(shadowPadding, getPaddingTop());
        }
        if ((shadowSides & 0x1000) != 0) {
            int shadowPadding = (int) (shadowRadius + shadowDy);
            paddingBottom = Math.max(shadowPadding, getPaddingBottom());
        }

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        postInvalidate();
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        // Without the custom-color flag, onDraw replaces this color from the image whenever the
        // shadowed child is an ImageView.
        this.shadowColor = shadowColor;
        requestLayout();
        postInvalidate();
    }

    public void setShadowRadius(float shadowRadius) {
        // The padding set in onMeasure depends on the radius, so a relayout is requested along
        // with the redraw.
        this.shadowRadius = shadowRadius;
        requestLayout();
        postInvalidate();
    }
}
