/*
 * On phones, keeps the rlTab view inside the scrolling child shifted up by the bottom edge of the
 * AppBarLayout it depends on. The shift is applied after each layout and each dependency change,
 * and on tablets the tab is left untouched. Example: an app bar 200px tall whose top is at -50
 * gives a translation of -150.
 */
package org.zalrivan.morningdew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.App;

/**
 * Scrolling behavior that shifts the tab view inside the scrolling child by the
 * bottom of the AppBarLayout it depends on.
 */
public class FixChildPosScrollBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixChildPosScrollBehavior() {
    }

    public FixChildPosScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AppBarLayout findAppBarLayout(List<View> dependencies) {
        AppBarLayout result;
        // Returns the first AppBarLayout in dependency order, or null if there is none.
        for (int i = 0, z = dependencies.size(); i < z; i++) {
            View view = dependencies.get(i);
            if (view instanceof AppBarLayout) {
                result = (AppBarLayout) view;
                return result;
            }
        }
        return null;
    }

    private void translateChild(View child, View dependency) {
        if (App.Companion.getInstance().isTablet()) {
            return;
        }

        View appBar = child.findViewById(R.id.rlTab);
        if (appBar != null) {
            float translation = -(dependency.getHeight() + dependency.getTop());
            appBar.setTranslationY(translation);
        }
    }

    @Override
    protected void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Any exception from the layout or the lookup is printed and swallowed, so the layout pass
        // itself carries on.
        try {
            super.layoutChild(parent, child, layoutDirection);

            List<View> dependencies = parent.getDependencies(child);
            AppBarLayout appBarLayout = findAppBarLayout(dependencies);
            if (appBarLayout != null) {
                translateChild(child, appBarLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The tab is repositioned before super offsets the child, and super's return value is
        // passed on.
        translateChild(child, dependency);
        return super.onDependentViewChanged(parent, child, dependency);
    }
}
