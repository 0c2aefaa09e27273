package org.zalrivan.morningdew.read;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.zalrivan.morningdew.AndroidStart;
import org.zalrivan.morningdew.api.AppClient;
import org.zalrivan.morningdew.api.model.Article;

/** Opening the reading and video screens as the program opens them, for the tests of this folder. */
final class Reading {

    private static final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    private Reading() {
    }

    /**
     * Closes the screens a test opened: the settings and collection view models of the program are
     * process-wide and keep the listeners of open screens.
     */
    static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        opened.clear();
    }

    /** The manifest's providers, then the screen a list item is clicked on (it starts the reader). */
    static Activity listScreen() throws Exception {
        AndroidStart.providers();
        reportCrashes();
        Activity list = track(Robolectric.buildActivity(Activity.class)).setup().get();
        idle();
        return list;
    }

    /**
     * The program's crash handler (CustomActivityOnCrash) ends the process on an exception of a
     * background thread; the exception is printed first, so a test run shows what happened.
     */
    private static void reportCrashes() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler == null || handler instanceof Printing) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Printing(handler));
    }

    private static final class Printing implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        Printing(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            System.err.println("uncaught on " + thread.getName());
            e.printStackTrace();
            next.uncaughtException(thread, e);
        }
    }

    /**
     * A tap by the user on a button the program guards against double taps (ext isClickAllowed:
     * one accepted tap a second, across the whole app), so it comes a second after any earlier one.
     */
    static void tap(View button) throws InterruptedException {
        Thread.sleep(1100);
        button.performClick();
        idle();
    }

    /** An item of a list of the server (category feed), as the list holds it. */
    static Article listItem(String category, int index) {
        return AppClient.Companion.getApiService().getCategoryList(category, 1, 0, 0)
                .blockingFirst().getResult().getList().get(index);
    }

    /** Opens the activity the given one started, with the intent the program built. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("nothing was started");
        }
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        T activity = track(Robolectric.buildActivity(type, next)).setup().get();
        idle();
        return activity;
    }

    /**
     * What the web engine reports once it has rendered the data a screen loaded (Robolectric has no
     * engine): data loaded without a base URL finishes as about:blank, and the page draws its first
     * frame. Then the posted work runs.
     */
    static void pageFinished(android.webkit.WebView page) {
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        page.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        pass(200);
    }

    private static <T extends Activity> org.robolectric.android.controller.ActivityController<T> track(
            org.robolectric.android.controller.ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the answers of the stand-in servers come back (at most 30 s: the first requests of a JVM are slow). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(30);
            idle();
        }
    }

    /** Lets time pass on the main looper (posted and delayed work runs). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Lays out and draws the screen on a phone-sized canvas, as the display would. */
    static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Lays out a dialog's window on a phone-sized screen so its lists bind their rows. */
    static void layoutDialog(android.app.Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        idle();
    }

    /** The texts of the visible TextViews under the view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
