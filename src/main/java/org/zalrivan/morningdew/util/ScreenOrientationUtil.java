/*
 * Follows the device's physical rotation while the system auto-rotate setting is on. An
 * OrientationEventListener, created on the first ON_START and enabled or disabled with the
 * lifecycle, buckets sensor degrees into four screen orientations and applies a changed one
 * through ActivityOrientationUtil unless orientationLocked is set. start and stop run from
 * lifecycle events only after the instance is added as an observer of a Lifecycle.
 */
package org.zalrivan.morningdew.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.OrientationEventListener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;

public class ScreenOrientationUtil implements LifecycleObserver {
    /**
     * Held weakly so this helper does not keep a finished activity alive; get() can return null
     * once it is collected.
     */
    private WeakReference<Activity> activityRef;
    private OrientationEventListener orientationListener;
    /**
     * Starts at 0, the landscape value, so a first reading between 226 and 315 degrees counts as
     * no change.
     */
    private int currentOrientation;
    private boolean orientationLocked;

    public ScreenOrientationUtil(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    // Maps sensor degrees to ActivityInfo screen orientation values
    private int mapDegreesToOrientation(int orientation) {
        // Examples: 10 or 350 degrees gives 1 (portrait), 90 gives 8 (reverse landscape), 180
        // gives 9 (reverse portrait), 270 gives 0 (landscape); any other value falls back to 1.
        if ((orientation >= 0 && orientation <= 45) || orientation > 315) {
            return 1;
        }

        if (orientation > 45 && orientation <= 135) {
            return 8;
        }

        if (orientation > 135 && orientation <= 225)
            return 9;

        if (orientation > 225 && orientation <= 315)
            return 0;
        return 1;
    }

    private void createOrientationListener() {
        this.orientationListener = new OrientationEventListener(this.activityRef.get()) {
            @Override
            public void onOrientationChanged(int i) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat, and is ignored.
                if (i != -1) {
                    int mapDegreesToOrientation = ScreenOrientationUtil.this.mapDegreesToOrientation(i);
                    // The setting is read on each changed bucket, so toggling auto-rotate takes
                    // effect without restarting the listener; currentOrientation only advances
                    // while it is on.
                    if (mapDegreesToOrientation != ScreenOrientationUtil.this.currentOrientation && Settings.System.getInt(((Activity) ScreenOrientationUtil.this.activityRef.get()).getContentResolver(), "accelerometer_rotation", 0) != 0) {
                        ScreenOrientationUtil.this.currentOrientation = mapDegreesToOrientation;
                        if (!ScreenOrientationUtil.this.orientationLocked) {
                            ActivityOrientationUtil.setOrientationSafely((Activity) ScreenOrientationUtil.this.activityRef.get(), ScreenOrientationUtil.this.currentOrientation);
                        }
                    }
                }
            }
        };
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start() {
        if (this.orientationListener == null) {
            createOrientationListener();
        }
        this.orientationListener.enable();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
    }

    public interface ScreenOrientationCallback {
    }
}
