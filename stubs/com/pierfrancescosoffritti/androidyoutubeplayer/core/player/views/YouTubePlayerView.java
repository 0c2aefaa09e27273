// Stand-in for android-youtube-player's YouTubePlayerView (the app's fork is not served): holds the stand-in
// player view and the video thumbnail, keeps the full-screen state and tells its listeners when it changes,
// forwards taps to the click masks, and pauses / releases the player with the lifecycle it observes.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final LegacyYouTubePlayerView legacyTubePlayerView;
    private final ThumbnailView thumbnailView;
    private final Set<FullScreenListener> fullScreenListeners = new LinkedHashSet<>();
    private final List<Function0<Unit>> onClickMasks = new ArrayList<>();
    private boolean fullScreen;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        legacyTubePlayerView = new LegacyYouTubePlayerView(context);
        addView(legacyTubePlayerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbnailView = new ThumbnailView(context);
        addView(thumbnailView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            for (Function0<Unit> mask : new ArrayList<>(onClickMasks)) {
                mask.invoke();
            }
        });
    }

    /** As the library's view: with a wrap_content height it takes 16:9 of its width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public LegacyYouTubePlayerView getLegacyTubePlayerView() {
        return legacyTubePlayerView;
    }

    public ThumbnailView getThumbnailView() {
        return thumbnailView;
    }

    public List<Function0<Unit>> getOnClickMasks() {
        return onClickMasks;
    }

    public String getVideoId() {
        return legacyTubePlayerView.getVideoId();
    }

    /** Reports the player ready to the listener, without loading any video. */
    public void initializeOnly(YouTubePlayerListener listener) {
        legacyTubePlayerView.initialize(listener);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Only the flag and the listeners change in this stub, unlike the library, whose full-screen
     * helper also sets the view's width and height to match_parent.
     */
    public void enterFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        for (FullScreenListener listener : new ArrayList<>(fullScreenListeners)) {
            listener.onYouTubePlayerEnterFullscreen();
        }
    }

    /**
     * Here leaving full screen only clears the flag and tells the listeners; the library also sets
     * the view's height back to wrap_content.
     */
    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        for (FullScreenListener listener : new ArrayList<>(fullScreenListeners)) {
            listener.onYouTubePlayerExitFullscreen();
        }
    }

    public void toggleFullScreen() {
        if (fullScreen) exitFullScreen();
        else enterFullScreen();
    }

    public boolean addFullScreenListener(FullScreenListener listener) {
        return fullScreenListeners.add(listener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        legacyTubePlayerView.getYouTubePlayer().pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        legacyTubePlayerView.release();
    }
}
