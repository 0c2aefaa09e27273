/*
 * A checkable bottom bar entry whose icon, title and badge are taken from its first three children
 * once inflation finishes. setChecked drives every visual change: it refreshes the drawable state
 * so checked selectors apply, marks the icon selected, and scales the children up or back.
 * applyTheme and the badge toggles may be called at any time and do nothing for children that are
 * still unset.
 */
package org.zalrivan.morningdew.view.CustomBottomBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;

import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.util.ContextColorUtil;
import org.zalrivan.morningdew.util.DisplayUtil;

public class BottomBarItemView extends ConstraintLayout implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked = false;
    private ImageView iconView;
    private TextView titleView;
    private ImageView badgeView;

    public BottomBarItemView(Context context) {
        this(context, null);
    }

    public BottomBarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Grows icon and title to 110% and moves the badge 1dp up and 1dp right. The margin change
     * goes through setLayoutParams so the new position is laid out, while scale alone needs no new
     * layout.
     */
    private void scaleUp() {
        if (iconView != null) {
            iconView.setScaleX(1.1f);
            iconView.setScaleY(1.1f);
        }
        if (titleView != null) {
            titleView.setScaleX(1.1f);
            titleView.setScaleY(1.1f);
        }
        if (badgeView != null) {
            MarginLayoutParams p = (MarginLayoutParams) badgeView.getLayoutParams();
            p.topMargin = DisplayUtil.dpToPx(-1F);
            p.leftMargin = DisplayUtil.dpToPx(1F);
            badgeView.setLayoutParams(p);
        }
    }

    /**
     * Reverses scaleUp: scale back to 1 and both badge margins back to 0.
     */
    private void scaleDown() {
        if (iconView != null) {
            iconView.setScaleX(1f);
            iconView.setScaleY(1f);
        }
        if (titleView != null) {
            titleView.setScaleX(1f);
            titleView.setScaleY(1f);
        }
        if (badgeView != null) {
            MarginLayoutParams p = (MarginLayoutParams) badgeView.getLayoutParams();
            p.topMargin = 0;
            p.leftMargin = 0;
            badgeView.setLayoutParams(p);
        }
    }

    public void hideBadge() {
        if (badgeView != null) {
            // Visibility is checked first so calls that would change nothing skip setVisibility.
            if (badgeView.getVisibility() != View.GONE) {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves the color state lists from current resources, so calling it after a theme change
     * picks up the new colors. Icon and title share one list, and the badge uses its own.
     */
    public void applyTheme() {
        if (iconView != null) {
            ImageViewCompat.setImageTintList(iconView, ContextColorUtil.getColorStateList(R.color.bottom_bar_item));
        }
        if (titleView != null) {
            titleView.setTextColor(ContextColorUtil.getColorStateList(R.color.bottom_bar_item));
        }
        if (badgeView != null) {
            ImageViewCompat.setImageTintList(badgeView, ContextColorUtil.getColorStateList(R.color.badge_color));
        }
    }

    public void showBadge() {
        if (badgeView != null) {
            if (badgeView.getVisibility() != View.VISIBLE) {
                badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int i) {
        // One extra slot is requested so mergeDrawableStates has room to write the checked state.
        int[] ds = super.onCreateDrawableState(i + 1);
        if (checked) {
            mergeDrawableStates(ds, CHECKED_STATE);
        }
        return ds;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are read by index, so the layout must place the icon first, the title second
        // and the badge third, with these view types, or the casts fail.
        iconView = (ImageView) getChildAt(0);
        titleView = (TextView) getChildAt(1);
        badgeView = (ImageView) getChildAt(2);
    }

    @Override
    public void setChecked(boolean check) {
        // Returning early on an unchanged state keeps repeated calls from refreshing state and
        // re-laying out the badge.
        if (checked != check) {
            checked = check;
            refreshDrawableState();
            if (iconView != null) {
                iconView.setSelected(checked);
            }
            if (checked) {
                scaleUp();
            } else {
                scaleDown();
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
