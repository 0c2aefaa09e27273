/*
 * Sets an orientation-dependent margin on the adjusted view. Both dp values are converted to
 * pixels once in the constructor. Each adapt call then uses the wide margin in landscape and the
 * normal one otherwise, passing zero for every other margin argument.
 */
package org.zalrivan.morningdew.plan.adapter;

import android.view.View;

import org.zalrivan.morningdew.app.App;
import org.zalrivan.morningdew.ext.ViewKt;
import org.zalrivan.morningdew.util.DisplayUtil;
import org.lorsavan.screenadapt.adapt.ScreenAdjuster;

public class ItemMarginAdapter extends ScreenAdjuster {

    /**
     * Holds pixels, not dp, after construction; the same applies to marginWide.
     */
    private int marginNormal;
    private int marginWide;

    public ItemMarginAdapter(View adapterView, int marginNormal, int marginWide) {
        super(adapterView);

        // The conversion is done here so that adapt only has to choose between two ready pixel
        // values.
        this.marginNormal = DisplayUtil.dpToPx(marginNormal);
        this.marginWide = DisplayUtil.dpToPx(marginWide);
    }

    @Override
    public void adapt() {
        int m = App.Companion.getInstance().isLandscape() ? marginWide : marginNormal;
        ViewKt.setMargins(view, 0, 0, m, 0);
    }
}
