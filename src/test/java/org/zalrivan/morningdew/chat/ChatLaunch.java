package org.zalrivan.morningdew.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.zalrivan.morningdew.AndroidStart;
import org.zalrivan.morningdew.app.MainActivity;

/** Starting the program from its launcher, for the chat/push/link tests. */
final class ChatLaunch {

    private ChatLaunch() {
    }

    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        controller.setup();
        idle();
        return controller;
    }

    /**
     * A request still in flight when a test stops its stand-in servers fails after its screen is gone;
     * RxJava hands such an undeliverable error to the thread's handler (CustomActivityOnCrash exits the
     * test JVM). Between tests those abandoned answers are dropped; every other error still goes there.
     */
    static void dropAbandonedAnswers() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> {
            if (!(e instanceof io.reactivex.exceptions.UndeliverableException)) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        });
    }

    /** The launcher activity, then MainActivity with the intent the launcher built. */
    static ActivityController<MainActivity> main() throws Exception {
        dropAbandonedAnswers();
        Application app = AndroidStart.providers();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return open(MainActivity.class, next);
    }

    static void closeAll() {
        dropAbandonedAnswers();
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while answers come back, until the condition holds (at most 10 s). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
