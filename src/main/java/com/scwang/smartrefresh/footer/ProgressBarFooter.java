/*
 * Load-more footer for SmartRefreshLayout that shows an indeterminate ProgressBar, centred
 * horizontally in a row at least 60 dp tall. It ignores drag, state and animation callbacks, so
 * the spinner runs whenever the footer is visible. It hides itself entirely once the layout
 * reports there is no more data.
 */
package com.scwang.smartrefresh.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SizeUtils;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class ProgressBarFooter extends LinearLayout implements RefreshFooter {
    /**
     * Every constructor runs initView, so inflating from XML and creating the footer in code give
     * the same content.
     */
    public ProgressBarFooter(Context context) {
        super(context);
        initView(context);
    }

    public ProgressBarFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressBarFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(context);
        this.addView(progressBar);
        // Sets a minimum height of 60 dp, converted to pixels for the current screen density.
        this.setMinimumHeight(SizeUtils.dp2px(60));
    }


    @Override
    public boolean setNoMoreData(boolean b) {
        // Uses GONE rather than INVISIBLE so the footer takes no space; returning true tells the
        // layout that the no-more-data state was handled.
        if (b) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int footerHeight, int headerHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int footerHeight, int headerHeight) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // The layout waits this many milliseconds after loading finishes before closing the
        // footer, whether loading succeeded or not.
        return 500;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer move with the content as it is pulled up, rather than stay
        // fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        // The footer is its own view, so the layout adds this LinearLayout directly.
        return this;
    }
}
