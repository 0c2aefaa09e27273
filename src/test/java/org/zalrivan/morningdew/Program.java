package org.zalrivan.morningdew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.zalrivan.morningdew.app.App;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.storage.AppDatabase;
import org.zalrivan.morningdew.user.dataSource.UserContext;

/**
 * Starting the program as Android starts it (the manifest's providers, the launcher activity, what it
 * starts) and reading its screens, for every test. Each test class runs in its own JVM (one process);
 * a test ends with {@link #closeAll()}, which fails it when a background thread of the app crashed.
 */
public final class Program {

    private Program() {
    }

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private static boolean providersStarted;
    private static Thread.UncaughtExceptionHandler crashHandler;
    private static Throwable uncaught;

    /** The manifest's providers, once per test (a process start). */
    public static Application providers() throws Exception {
        if (!providersStarted) {
            AndroidStart.providers();
            // MainActivity asks for the pictures permission at every start: the user has allowed it
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(com.blankj.utilcode.util.PermissionCompat.storagePermission());
            providersStarted = true;
        }
        catchCrashes();
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app's crash screen ends the process (System.exit) on an uncaught exception: here it fails the
     * test instead (closeAll). A request still in flight when a screen is gone fails later; RxJava hands
     * such an undeliverable error to the thread's handler: those abandoned answers are dropped.
     */
    private static void catchCrashes() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> {
            if (!(e instanceof io.reactivex.exceptions.UndeliverableException)) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        });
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
    }

    /** The launch intent Android builds for the manifest's launcher activity. */
    public static Intent launcherIntent() throws Exception {
        Application app = providers();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The launcher activity, then what it starts in the app (SplashActivity -> MainActivity). */
    public static MainActivity launch() throws Exception {
        Intent intent = launcherIntent();
        Activity activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        while (!(activity instanceof MainActivity)) {
            activity = next(activity);
        }
        return (MainActivity) activity;
    }

    /** The launched program with a tab of the bottom bar chosen (R.id.item_...); the tab's fragment. */
    public static <T extends Fragment> T tab(MainActivity main, int item, Class<T> type) {
        main.findViewById(item).performClick();
        idle();
        return fragment(main, type);
    }

    /** Opens the activity of an intent, as Android would (created, started, resumed). */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        controller.setup();
        idle();
        return controller;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return open(type, intent).get();
    }

    /** The next activity the given one started, opened with the intent the program built. */
    public static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The next activity started, which must be of the type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return type.cast(next(from));
    }

    /**
     * Leaves every screen a test opened, as the user would (they are destroyed: the app's process-wide
     * view models drop their observers), and fails the test if a background thread crashed meanwhile.
     */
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

    /** Starts the stand-in servers and then stops them, leaving this JVM's proxy on the dead port: every request fails. */
    public static void serverDown() {
        standin.StandIns standIns = standin.StandIns.start();
        String port = String.valueOf(standIns.getPort());
        standIns.stop();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    /**
     * A freshly installed app: the manifest's providers, an empty database and no current user. The
     * app's singletons (database, UserContext) outlive one test in this JVM as they outlive an activity
     * in a process, so what an earlier test stored is removed here.
     */
    public static void freshInstall() throws Exception {
        providers();
        clearDatabase();
        UserContext.Companion.getInstance().saveUser(new User());
        clearDatabase();
    }

    private static void clearDatabase() throws InterruptedException {
        Thread clear = new Thread(() -> AppDatabase.Companion.getDatabase(App.Companion.getInstance()).clearAllTables());
        clear.start();
        clear.join();
    }

    /** A signed-in account (user_status 1) that allows sync, with its default notebook. */
    public static User signIn() throws Exception {
        providers();
        // one process, one application: the utility library follows this test's App
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        clearDatabase();
        User user = new User();
        user.setUserId("user-1");
        user.setUserStatus(1);
        user.setEmail("reader@example.org");
        UserContext.Companion.getInstance().saveUser(user);
        org.zalrivan.morningdew.note.datasource.NotebookRepository.Companion.getInstance().createDefaultNotebook("book-default");
        org.zalrivan.morningdew.user.dataSource.UserRepository.Companion.getInstance().setSyncAllowed(true);
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (posted and delayed work runs). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper while the answers of the stand-in servers and the database come back, until
     * the condition holds (at most 30 s: the first requests of a JVM are slow). Timers and animations
     * move on with the clock.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(30);
            pass(50);
        }
    }

    /**
     * A tap by the user on a button the program guards against double taps (ext isClickAllowed: one
     * accepted tap a second, across the whole app), so it comes a second after any earlier one.
     */
    public static void tap(View button) throws InterruptedException {
        Thread.sleep(1100);
        button.performClick();
        idle();
    }

    /**
     * A finger tap at the middle of the view as it is drawn on the screen (layout): the touch goes
     * through the view's window, so it reaches whatever lies on top at that point.
     */
    public static void finger(View view) throws InterruptedException {
        Thread.sleep(1100);
        layout(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The first fragment of the type in the activity, searched through child fragment managers too. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T inner = fragment(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Whether the fragment's view is on screen: added, not hidden, its view attached and visible. */
    public static boolean showing(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null
                && fragment.getView().getVisibility() == View.VISIBLE;
    }

    /** The screen's width and height in pixels: a phone's 1080x1920, or a tablet's own display. */
    private static int[] screen() {
        android.util.DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return App.Companion.getInstance().isTablet() ? new int[] {display.widthPixels, display.heightPixels} : new int[] {1080, 1920};
    }

    /** Lays the view's window out on the screen (lists bind their rows). */
    public static void layout(View view) {
        int[] screen = screen();
        // the view and its parents are measured anew, also after a list was measured alone (row)
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            v.forceLayout();
        }
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen[0], View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen[1], View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen[0], screen[1]);
        idle();
    }

    public static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    /** Lays out and draws the screen on a phone-sized canvas, as the display would. */
    public static void draw(Activity activity) {
        layout(activity);
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Lays out a dialog's window on a phone-sized screen so its lists bind their rows. */
    public static void layoutDialog(android.app.Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        idle();
    }

    /** The row view at an adapter position, the list laid out tall enough to hold it. */
    public static View row(RecyclerView list, int position) {
        int width = screen()[0];
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 12000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            layout(list);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        if (holder == null) {
            throw new AssertionError("row " + position + " is not bound");
        }
        return holder.itemView;
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Whether the view with this id under the parent is shown (it and every parent up to there visible). */
    public static boolean shown(View parent, int id) {
        View view = parent.findViewById(id);
        for (View v = view; v != null && v != parent; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return view != null;
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static List<String> texts(View view) {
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

    /** The launched program as its controller (for the intents Android hands a running activity: newIntent). */
    public static ActivityController<MainActivity> launchController() throws Exception {
        return controller(launch());
    }

    /** The launched program with a tab of the bottom bar chosen (R.id.item_...). */
    public static MainActivity tab(MainActivity main, int item) {
        main.findViewById(item).performClick();
        idle();
        return main;
    }

    /** Clicks the view with this id on a fragment's page and returns the page of the type it opened. */
    public static <T extends Fragment> T openItem(FragmentActivity activity, Fragment from, int id, Class<T> page) {
        from.requireView().findViewById(id).performClick();
        idle();
        return fragment(activity, page);
    }

    /** The manifest's providers, then a plain screen of the app's process that a list item is clicked on. */
    public static Activity listScreen() throws Exception {
        providers();
        return start(Activity.class, new Intent());
    }

    /** An item of a list of the server (category feed), as the list holds it. */
    public static org.zalrivan.morningdew.api.model.Article listItem(String category, int index) {
        return org.zalrivan.morningdew.api.AppClient.Companion.getApiService().getCategoryList(category, 1, 0, 0)
                .blockingFirst().getResult().getList().get(index);
    }

    /**
     * What the web engine reports once it has rendered the data a screen loaded (Robolectric has no
     * engine): data loaded without a base URL finishes as about:blank, and the page draws its first
     * frame. Then the posted work runs.
     */
    public static void pageFinished(android.webkit.WebView page) {
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        page.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        pass(200);
    }

    /**
     * The launcher as Android runs it: an activity that finishes in onCreate (SplashActivity) is
     * destroyed there without being started or resumed, so the first activity the app sees started
     * is MainActivity (App's first-start work, such as the note sync, runs for it).
     */
    public static MainActivity launchAsAndroid() throws Exception {
        Intent intent = launcherIntent();
        ActivityController<? extends Activity> first = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        Activity activity = first.get();
        if (activity.isFinishing()) {
            first.destroy();
        } else {
            opened.add(first);
            first.start().postCreate(null).resume().visible();
        }
        idle();
        while (!(activity instanceof MainActivity)) {
            activity = next(activity);
        }
        return (MainActivity) activity;
    }

    /** The controller of an activity the test opened, to move it through its lifecycle (to the background and back). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " was not opened");
    }

    /** An installed app whose activity answers the filter (a browser, a gallery, a share target). */
    public static void installed(android.content.ComponentName activity, android.content.IntentFilter filter) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** A browser that opens web pages (https links). */
    public static void browserInstalled() {
        android.content.IntentFilter pages = new android.content.IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("https");
        installed(new android.content.ComponentName("web.browser", "web.browser.Browse"), pages);
    }

    /** Taps a button (positive, negative) of the dialog shown last. */
    public static void press(com.afollestad.materialdialogs.DialogAction action) {
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(action).performClick();
        idle();
    }

    /** The article of this id as My collection stores it, or null. */
    public static org.zalrivan.morningdew.api.model.Article collected(int id) {
        for (org.zalrivan.morningdew.api.model.Article a
                : org.zalrivan.morningdew.more.datasource.MyCollectionRepository.Companion.getInstance().getAllArticles()) {
            if (a.getId() == id) {
                return a;
            }
        }
        return null;
    }
}
