/*
 * Converts density-independent sizes to pixels and reads display facts: the full screen size
 * through the newest available API, status and action bar heights from resources, and an ld, md or
 * hd label derived from smallest width and density. The try-guarded display queries fall back step
 * by step, from real metrics to reflective getSize to the deprecated width and height, and return
 * 0 or md instead of throwing when lookup fails. getScreenHeight and getStatusBarHeight have no
 * such guard.
 */
package org.zalrivan.morningdew.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtil {
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static String getNetImageType(Activity activity) {
        return getScreenSizeQualifier(activity);
    }

    public static int dpToPx(float dp) {
        // Uses the system density rather than an activity's, and adding 0.5 before truncation
        // rounds positive values to nearest: 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75,
        // truncated to 26.
        return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }

    public static int getActionBarSize(Activity activity) {
        // Reads a single theme attribute by its raw id, and a theme without it yields the 0
        // default; recycle must follow the read so the TypedArray goes back to the framework pool.
        TypedArray obtainStyledAttributes = activity.getTheme().obtainStyledAttributes(new int[]{16843499});
        int dimension = (int) obtainStyledAttributes.getDimension(0, 0.0f);
        obtainStyledAttributes.recycle();
        return dimension;
    }

    public static String getScreenSizeQualifier(Activity activity) {
        try {
            Display defaultDisplay = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
            Configuration configuration = activity.getResources().getConfiguration();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            // Buckets: below 400 dp smallest width, density under 1 is ld, 1 to 2 is md and above
            // is hd; from 400 to 589 dp, density up to 1.5 is md and above is hd; from 590 dp,
            // under 1.3 is ld, 1.3 to 1.5 is md and above is hd. A 411 dp phone at density 2.625
            // lands in the middle bucket and returns hd.
            int smallestWidthDp = configuration.smallestScreenWidthDp;
            float density = displayMetrics.density;
            if (smallestWidthDp < 400) {
                if (density < 1.0f) {
                    return "ld";
                }
                if (density >= 1.0f && density <= 2.0f) {
                    return "md";
                }
                return "hd";
            } else if (smallestWidthDp < 590) {
                if (density < 1.3d) {
                    return "md";
                }
                if (density >= 1.3d && density <= 1.5d) {
                    return "md";
                }
                return "hd";
            } else if (density < 1.3d) {
                return "ld";
            } else {
                if (density >= 1.3d && density <= 1.5d) {
                    return "md";
                }
                return "hd";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing window service, falls back to md.
            return "md";
        }
    }

    public static int getScreenHeight(Context context) {
        // Uses the deprecated Display.getHeight with no fallback and no exception handling.
        return ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getHeight();
    }

    public static int getRealScreenHeight(Activity activity) {
        int height = 0;
        try {
            Display defaultDisplay = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
            // API 17 added getRealMetrics, which reports the full display including system bars;
            // older versions try getSize through reflection, then the deprecated getHeight.
            if (Build.VERSION.SDK_INT >= 17) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getRealMetrics(displayMetrics);
                return displayMetrics.heightPixels;
            }
            try {
                // getSize is looked up reflectively so the code still runs where the method is
                // absent; any reflective failure drops to getHeight.
                Method method = defaultDisplay.getClass().getMethod("getSize", new Class[]{Point.class});
                Point point = new Point();
                method.invoke(defaultDisplay, new Object[]{point});
                return point.y;
            } catch (Exception e) {
                return defaultDisplay.getHeight();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            // Returns 0 when the window service or display lookup throws.
            return height;
        }
    }

    /**
     * Mirrors getRealScreenHeight for width, with the same fallbacks and 0 on failure.
     */
    public static int getRealScreenWidth(Context context) {
        int width = 0;
        try {
            Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 17) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getRealMetrics(displayMetrics);
                return displayMetrics.widthPixels;
            }
            try {
                Method method = defaultDisplay.getClass().getMethod("getSize", new Class[]{Point.class});
                Point point = new Point();
                method.invoke(defaultDisplay, new Object[]{point});
                return point.x;
            } catch (Exception e) {
                return defaultDisplay.getWidth();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return width;
        }
    }

    public static int getScreenDimension(Context context, boolean smallest) {
        int height = 0;
        int width = 0;
        try {
            Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 17) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getRealMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            } else {
                try {
                    Method method = defaultDisplay.getClass().getMethod("getSize", new Class[]{Point.class});
                    Point point = new Point();
                    method.invoke(defaultDisplay, new Object[]{point});
                    width = point.x;
                    height = point.y;
                } catch (Exception e) {
                    width = defaultDisplay.getWidth();
                    height = defaultDisplay.getHeight();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // With smallest true this is the shorter side, otherwise the longer: a 1080 x 2340 display
        // gives 1080 or 2340 in either rotation. If lookup failed, both stay 0 and the result is
        // 0.
        return smallest ? Math.min(width, height) : Math.max(width, height);
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform resource is absent, and getDimensionPixelSize
        // then throws Resources.NotFoundException, which is not caught here.
        return context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    }
}
