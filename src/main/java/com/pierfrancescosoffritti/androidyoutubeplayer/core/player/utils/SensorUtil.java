/*
 * Watches device tilt through an OrientationEventListener while its lifecycle owner is started and
 * maps each reading to one of four orientation codes. When the code changes and system
 * auto-rotation is on, it calls the callback's onLandscape or onPortrait. The listener is created
 * only when the owner is an Activity, because it uses that Activity as its Context. It is enabled
 * on ON_START and disabled on ON_STOP.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.OrientationEventListener;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;

public class SensorUtil implements LifecycleObserver {
    /**
     * Held weakly so this observer does not keep the Activity alive; it stays null for owners that
     * are not Activities, which makes start do nothing.
     */
    private WeakReference<Activity> activityRef;

    // Screen Orientation
    private OrientationEventListener orientationListener;
    /**
     * Last raw angle in degrees, including -1, which the listener reports when it cannot find an
     * angle.
     */
    private int rawOrientation;
    private int rotation;
    private OrientationCallback callback;

    public SensorUtil(LifecycleOwner lifecycleOwner, OrientationCallback orientationCallback) {
        lifecycleOwner.getLifecycle().addObserver(this);
        if (lifecycleOwner instanceof Activity) {
            activityRef = new WeakReference<>((Activity) lifecycleOwner);
        }
        callback = orientationCallback;
    }

    public int getRotation() {
        return this.rotation;
    }

    public int getRawOrientation() {
        return this.rawOrientation;
    }

    /**
     * Buckets an angle in degrees: 0–45 and 316–359 give 1, 46–135 give 8, 136–225 give 9, and
     * 226–315 give 0. For example, 90 gives 8, which the switch below treats as landscape.
     */
    private int mapScreenOrientation(int orientation) {

        if ((orientation < 0 || orientation > 45) && orientation <= 315) {
            return (orientation <= 45 || orientation > 135) ? orientation <= 135 || orientation > 225 ? orientation <= 225 || orientation > 315 ? 1 : 0 : 9 : 8;
        }
        return 1;
    }

    private void startOrientationListener() {
        if (activityRef == null) {
            return;
        }
        orientationListener = new OrientationEventListener(activityRef.get(), 3) {
            @Override
            public void onOrientationChanged(int i) {
                rawOrientation = i;
                if (i == -1) {
                    return;
                }

                int mapScreenOrientation = mapScreenOrientation(i);
                if (mapScreenOrientation != rotation) {
                    // Reads the system auto-rotate setting, defaulting to 0. While it is 0 the
                    // change is ignored and rotation keeps its old value, so a later reading can
                    // still report the change.
                    if (Settings.System.getInt(activityRef.get().getContentResolver(), "accelerometer_rotation", 0) == 0) {
                        //the user do not want to change the screen orientation
                        return;
                    }

                    rotation = mapScreenOrientation;
                    if (callback != null) {
                        // Code 9 updates rotation but calls neither callback method.
                        switch (rotation) {
                            case 0:
                            case 8:
                                callback.onLandscape();
                                break;
                            case 1:
                                callback.onPortrait();
                                break;
                        }
                    }
                }
            }
        };
        orientationListener.enable();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start() {
        startOrientationListener();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public interface OrientationCallback {
        void onPortrait();

        void onLandscape();
    }
}
