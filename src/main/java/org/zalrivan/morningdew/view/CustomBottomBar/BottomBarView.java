/*
 * A raised bottom navigation bar that inflates a row of items into one container and keeps one
 * item checked by id. A click first moves the check mark through setSelectedItemId and then
 * forwards the view to the listener registered from outside. A theme change recomputes the color
 * of the top divider line, redraws it, and restyles each item.
 */
package org.zalrivan.morningdew.view.CustomBottomBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import theme.ThemeTintable;

import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.util.DisplayUtil;
import org.zalrivan.morningdew.util.AppSettings;

public class BottomBarView extends FrameLayout implements ThemeTintable {
    private ViewGroup itemContainer;
    private Paint paint;
    private View.OnClickListener itemClickListener;
    /**
     * 0 means nothing is selected yet, so the first setSelectedItemId call has no previous item to
     * uncheck.
     */
    private int selectedItemId = 0;

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewCompat.setElevation(this, DisplayUtil.dpToPx(8F));
        // Inflated without attaching so the root can be cast to LinearLayout and added as the only
        // child.
        itemContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_bottom_bar, this, false);
        addView(itemContainer);

        initView();
    }

    private BottomBarItemView findItem(int id) {
        return itemContainer.findViewById(id);
    }

    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Night mode uses the dark divider resource. Otherwise the color depends on the platform
        // level, and from Lollipop on it is 0, which draws a transparent line.
        int color;
        if (AppSettings.isNightMode()) {
            color = ContextCompat.getColor(getContext(), R.color.dark_divider);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                color = 0x14000000;
            } else {
                color = 0;
            }
        }
        paint.setColor(color);

        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setOnClickListener(this::onItemClick);
        }

        // The first item starts checked, and because selectedItemId is still 0, nothing is
        // unchecked first.
        setSelectedItemId(itemContainer.getChildAt(0).getId());
    }

    @Override
    public void onThemeChanged() {
        int color;
        if (AppSettings.isNightMode()) {
            color = ContextCompat.getColor(getContext(), R.color.dark_divider);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                color = 0x14000000;
            } else {
                color = 0;
            }
        }
        paint.setColor(color);
        invalidate();

        if (itemContainer != null) {
            // Each child is cast to BottomBarItemView, so the container must hold only such items.
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                ((BottomBarItemView)itemContainer.getChildAt(i)).applyTheme();
            }
        }
    }

    public void hideBadge(int id) {
        findItem(id).hideBadge();
    }

    /**
     * Selection moves before the outside listener runs. That listener must be set through
     * setOnNavigationItemSelectedListener before any click, because it is called without a null
     * check.
     */
    public void onItemClick(View v) {
        setSelectedItemId(v.getId());
        itemClickListener.onClick(v);
    }

    public void showBadge(int id) {
        findItem(id).showBadge();
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws a strip 1dp tall across the full width at the top edge, after the background so
        // the strip stays over it.
        canvas.drawRect(0, 0, getWidth(), DisplayUtil.dpToPx(1F), paint);
    }

    public void setOnNavigationItemSelectedListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The id must belong to an item in the container because findItem's result is used without a
     * null check. Passing the current id changes nothing.
     */
    public void setSelectedItemId(int id) {
        if (id != selectedItemId) {
            if (itemContainer != null) {
                if (selectedItemId != 0) {
                    findItem(selectedItemId).setChecked(false);
                }
                findItem(id).setChecked(true);
                selectedItemId = id;
            }
        }
    }
}
