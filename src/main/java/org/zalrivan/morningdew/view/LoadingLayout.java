/*
 * Switches a FrameLayout between its XML content and three overlay state views: loading, error and
 * no-network. init inflates the three views hidden into the layout, and onFinishInflate raises
 * them above the XML children. Every show method goes through show, which leaves at most one state
 * visible. bindRetry forwards the retry listener from both the error and no-network views, and
 * setErrorLayout re-runs it after swapping the error view.
 */
package org.zalrivan.morningdew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import org.zalrivan.morningdew.R;

/**
 * Lays a loading, an error or a no-network view over its content (the children given in XML).
 * When none of the three is shown, the content is showing.
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Each state view is a direct child of this layout; setErrorLayout may replace errorView, so
     * code must read the field rather than keep the old view.
     */
    private View loadingView;
    private View errorView;
    private View noWifiView;
    private OnClickListener retryClickListener;

    public LoadingLayout(Context context) {
        super(context);
        init();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this as parent so their layout params fit a FrameLayout, but attached only
        // by the addView calls below.
        loadingView = inflater.inflate(R.layout.loading_layout_loading, this, false);
        errorView = inflater.inflate(R.layout.loading_layout_error, this, false);
        noWifiView = inflater.inflate(R.layout.loading_layout_no_wifi, this, false);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        noWifiView.setVisibility(GONE);
        addView(loadingView);
        addView(errorView);
        addView(noWifiView);
        bindRetry();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The state views stay above the content children inflated from XML.
        bringChildToFront(loadingView);
        bringChildToFront(errorView);
        // Brought forward in this order, so the no-network view ends up topmost.
        bringChildToFront(noWifiView);
    }

    private void show(View stateView) {
        // Given null, as from showContent, all three are set GONE, which uncovers the content.
        loadingView.setVisibility(stateView == loadingView ? VISIBLE : GONE);
        errorView.setVisibility(stateView == errorView ? VISIBLE : GONE);
        noWifiView.setVisibility(stateView == noWifiView ? VISIBLE : GONE);
    }

    public void showContent() {
        show(null);
    }

    public void showLoadingState() {
        show(loadingView);
    }

    public void showLoading() {
        showLoadingState();
    }

    public void showErrorState() {
        show(errorView);
    }

    public void showError() {
        showErrorState();
    }

    /**
     * The empty state shares the error view and its current icon and text.
     */
    public void showEmpty() {
        showErrorState();
    }

    public void showNoWifiState() {
        show(noWifiView);
    }

    public void showNetworkState() {
        showNoWifiState();
    }

    public void showNetworkError() {
        showNoWifiState();
    }

    /** Sets the icon and text the error state shows; the state itself is shown by showErrorState. */
    public void showError(@DrawableRes int drawableRes, @StringRes int stringRes) {
        TextView tip = errorView.findViewById(R.id.common_loading_tip);
        if (tip != null) {
            tip.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            tip.setText(stringRes);
        }
    }

    public void showError(@DrawableRes int drawableRes, @StringRes int stringRes, @StringRes int tipRes) {
        showError(drawableRes, stringRes);
        // The tip goes to tv_empty; each lookup is skipped when the current error layout has no
        // view with that id.
        TextView empty = errorView.findViewById(R.id.tv_empty);
        if (empty != null) {
            empty.setText(tipRes);
        }
    }

    public void setErrorLayout(@LayoutRes int layoutRes) {
        // Keeping the old index and visibility keeps the z-order and the shown state, so a visible
        // error stays visible in the new layout. bindRetry then wires the new view, which has no
        // listener yet.
        int index = indexOfChild(errorView);
        int visibility = errorView.getVisibility();
        removeView(errorView);
        errorView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        errorView.setVisibility(visibility);
        addView(errorView, index);
        bindRetry();
    }

    public void setRetryClickListener(OnClickListener listener) {
        retryClickListener = listener;
        bindRetry();
    }

    private void bindRetry() {
        // The lambda reads retryClickListener at click time, so with a null listener clicks do
        // nothing.
        OnClickListener click = v -> {
            if (retryClickListener != null) {
                retryClickListener.onClick(v);
            }
        };
        View errorClick = errorView.findViewById(R.id.error_click);
        if (errorClick != null) {
            errorClick.setOnClickListener(click);
        }
        View retry = noWifiView.findViewById(R.id.btn_retry);
        if (retry != null) {
            retry.setOnClickListener(click);
        }
    }

    public boolean isAllHidden() {
        // Anything but VISIBLE counts as hidden.
        return loadingView.getVisibility() != VISIBLE
                && errorView.getVisibility() != VISIBLE
                && noWifiView.getVisibility() != VISIBLE;
    }

    public boolean isShowingContent() {
        return isAllHidden();
    }

    public boolean isErrorVisible() {
        return errorView.getVisibility() == VISIBLE;
    }

    public boolean isLoading() {
        return loadingView.getVisibility() == VISIBLE;
    }

    public void clearErrorDrawables() {
        // Removes all four compound drawables, including one set by showError; nothing happens if
        // the view lacks the tip id.
        clearDrawables(errorView.findViewById(R.id.common_loading_tip));
    }

    public void clearNoWifiDrawables() {
        clearDrawables(noWifiView.findViewById(R.id.common_no_wifi_tip));
    }

    private static void clearDrawables(TextView textView) {
        if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
