/*
 * Adapts the span count of a RecyclerView grid to the orientation on each adapt call, using the
 * first count in portrait and the second otherwise. A GridLayoutManager also gets a lookup that
 * makes item 0 fill a row. A StaggeredGridLayoutManager gets only the count, and any other view or
 * layout manager is left unchanged.
 */
package org.zalrivan.morningdew.plan.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.zalrivan.morningdew.app.App;
import org.lorsavan.screenadapt.adapt.ScreenAdjuster;

public class SpanCountAdapter extends ScreenAdjuster {
    private int spanCountLarge;
    private int spanCountSmall;

    public SpanCountAdapter(View adapterView, int spanCountLarge, int spanCountSmall) {
        super(adapterView);

        this.spanCountLarge = spanCountLarge;
        this.spanCountSmall = spanCountSmall;
    }

    @Override
    public void adapt() {
        if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager lm = ((RecyclerView) view).getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                GridLayoutManager grm = (GridLayoutManager) lm;
                grm.setSpanCount(App.Companion.getInstance().isPortrait() ? spanCountLarge : spanCountSmall);
                // A new lookup is installed on every call. It reads the orientation when asked, so
                // the width of item 0 follows the current count. Example: in portrait with a large
                // count of 3, item 0 takes all 3 spans and items 1 to 3 share the next row.
                grm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // the first item spans the whole row
                        if (position == 0) {
                            return App.Companion.getInstance().isPortrait() ? spanCountLarge : spanCountSmall;
                        }
                        return 1;
                    }
                });
            } else if (lm instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager sgm = (StaggeredGridLayoutManager) lm;
                sgm.setSpanCount(
                        App.Companion.getInstance().isPortrait() ? spanCountLarge : spanCountSmall);
            }
        }
    }
}
