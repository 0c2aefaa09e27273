/*
 * Keeps the attached view just below any AppBarLayout sibling in a CoordinatorLayout. Declaring
 * the dependency also raises the view above its siblings, and each move of the app bar shifts the
 * view to the bar's bottom edge.
 */
package org.zalrivan.morningdew.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class TbShadowBehavior extends CoordinatorLayout.Behavior<View> {
    public TbShadowBehavior() {
    }

    public TbShadowBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            child.bringToFront();
            return true;
        } else {
            return super.layoutDependsOn(parent, child, dependency);
        }
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // Example: a bar at y = -40 with height 160 offsets the child by 120 pixels, so the
            // child follows the bar as it scrolls.
            child.setTranslationY(dependency.getY() + dependency.getHeight());
            return true;
        } else {
            return super.onDependentViewChanged(parent, child, dependency);
        }
    }
}
