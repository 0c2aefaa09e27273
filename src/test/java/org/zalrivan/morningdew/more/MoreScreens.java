package org.zalrivan.morningdew.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.zalrivan.morningdew.AndroidStart;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.App;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.storage.AppDatabase;
import org.zalrivan.morningdew.user.dataSource.UserContext;

/** Starting the program, opening its More tab and reading its screens, for the account and More tests. */
public final class MoreScreens {

    private MoreScreens() {
    }

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private static boolean providersStarted;
    private static Thread.UncaughtExceptionHandler crashHandler;
    private static Throwable uncaught;

    /**
     * A freshly installed app: the manifest's providers, an empty database and no current user.
     * The app's singletons (database, UserContext) outlive one test in this JVM as they outlive an
     * activity in a process, so what an earlier test stored is removed here.
     */
    public static void freshInstall() throws Exception {
        providers();
        Thread clear = new Thread(() -> AppDatabase.Companion.getDatabase(App.Companion.getInstance()).clearAllTables());
        clear.start();
        clear.join();
        UserContext.Companion.getInstance().saveUser(new User());
        clear = new Thread(() -> AppDatabase.Companion.getDatabase(App.Companion.getInstance()).clearAllTables());
        clear.start();
        clear.join();
    }

    private static void providers() throws Exception {
        if (!providersStarted) {
            AndroidStart.providers();
            providersStarted = true;
        }
    }

    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
        providersStarted = false;
        idle();
        if (crashHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            crashHandler = null;
        }
        if (uncaught != null) {
            Throwable e = uncaught;
            uncaught = null;
            throw new AssertionError("uncaught exception on another thread", e);
        }
    }

    /** The launcher activity, then what it starts in the app (SplashActivity -> MainActivity). */
    public static MainActivity launch() throws Exception {
        providers();
        Application app = RuntimeEnvironment.getApplication();
        // the app's crash screen ends the process (System.exit) on an uncaught exception: here the
        // exception fails the test instead (closeAll)
        if (crashHandler == null) {
            crashHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                System.out.println("UNCAUGHT on " + t.getName());
                e.printStackTrace(System.out);
                if (uncaught == null) {
                    uncaught = e;
                }
            });
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        while (!(activity instanceof MainActivity)) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return (MainActivity) activity;
    }

    /** The launched program with its More tab shown (bottom bar item_my). */
    public static MoreFragment openMore(MainActivity main) {
        main.findViewById(R.id.item_my).performClick();
        idle();
        return fragment(main, MoreFragment.class);
    }

    /** Clicks a More item and returns the page it opened. */
    public static <T extends Fragment> T openItem(MainActivity main, MoreFragment more, int id, Class<T> page) {
        more.requireView().findViewById(id).performClick();
        idle();
        return fragment(main, page);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the Rx answers come back, until the condition holds (at most 10 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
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

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The texts of every shown TextView under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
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
