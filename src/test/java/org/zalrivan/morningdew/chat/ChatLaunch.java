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

    /** The launcher activity, then MainActivity with the intent the launcher built. */
    static ActivityController<MainActivity> main() throws Exception {
        Application app = AndroidStart.providers();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return open(MainActivity.class, next);
    }

    static void closeAll() {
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
