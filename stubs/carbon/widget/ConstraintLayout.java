// Stand-in for Carbon's carbon.widget.ConstraintLayout (tk.zielony:carbon, not served): an androidx ConstraintLayout
// whose outline and content are clipped to a corner radius, with a maximum size and per-side margin setters.
package carbon.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

public class ConstraintLayout extends androidx.constraintlayout.widget.ConstraintLayout {
    private float cornerRadius;
    private int maximumWidth = Integer.MAX_VALUE;
    private int maximumHeight = Integer.MAX_VALUE;

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub passes the attributes only to the androidx layout, so Carbon attributes set in
     * XML, such as carbon_cornerRadius, are ignored, unlike Carbon, which applies them when the
     * view is inflated.
     */
    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius == cornerRadius) return;
        this.cornerRadius = cornerRadius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ConstraintLayout.this.cornerRadius);
            }
        });
        setClipToOutline(cornerRadius > 0);
        invalidateOutline();
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
        requestLayout();
    }

    public int getMaximumHeight() {
        return maximumHeight;
    }

    public void setMaximumHeight(int maximumHeight) {
        this.maximumHeight = maximumHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = getMaximumWidth();
        int maxHeight = getMaximumHeight();
        if (getMeasuredWidth() > maxWidth || getMeasuredHeight() > maxHeight) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(getMeasuredWidth(), maxWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.min(getMeasuredHeight(), maxHeight), MeasureSpec.EXACTLY));
        }
    }

    private ViewGroup.MarginLayoutParams marginParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
    }

    public void setMargins(int margin) {
        ViewGroup.MarginLayoutParams params = marginParams();
        if (params == null) return;
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
    }

    public void setMarginLeft(int margin) {
        ViewGroup.MarginLayoutParams params = marginParams();
        if (params == null) return;
        params.leftMargin = margin;
        setLayoutParams(params);
    }

    public void setMarginTop(int margin) {
        ViewGroup.MarginLayoutParams params = marginParams();
        if (params == null) return;
        params.topMargin = margin;
        setLayoutParams(params);
    }

    public void setMarginRight(int margin) {
        ViewGroup.MarginLayoutParams params = marginParams();
        if (params == null) return;
        params.rightMargin = margin;
        setLayoutParams(params);
    }

    public void setMarginBottom(int margin) {
        ViewGroup.MarginLayoutParams params = marginParams();
        if (params == null) return;
        params.bottomMargin = margin;
        setLayoutParams(params);
    }

    public void setMarginStart(int margin) {
        ViewGroup.MarginLayoutParams params = marginParams();
        if (params == null) return;
        params.setMarginStart(margin);
        setLayoutParams(params);
    }

    public void setMarginEnd(int margin) {
        ViewGroup.MarginLayoutParams params = marginParams();
        if (params == null) return;
        params.setMarginEnd(margin);
        setLayoutParams(params);
    }
}
