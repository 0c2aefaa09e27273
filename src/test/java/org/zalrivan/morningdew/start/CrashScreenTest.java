/*
 * Opens ErrorActivity directly with an intent shaped like the one the CustomActivityOnCrash
 * handler sends, then checks the screen and the crash file it writes. crashIntent first confirms
 * through the package manager that exactly one activity in this package answers the library's
 * ERROR action and that it is ErrorActivity, then builds an explicit intent carrying the trace, if
 * any, and the library's current config. crashFiles lists the "crash" folder under the external
 * cache dir. A trace gives exactly one file holding that trace; no trace gives no file, and the
 * screen still stays open.
 */
package org.zalrivan.morningdew.start;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.AndroidStart;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.ErrorActivity;

/** A crash opens the error screen (CustomActivityOnCrash -> ErrorActivity), which keeps the trace in a file. */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    // the extras CustomActivityOnCrash's handler puts on the error activity's intent
    private static final String EXTRA_STACK_TRACE = "cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE";
    /**
     * The config is read back by the error screen, so it goes in even when the trace is left out.
     */
    private static final String EXTRA_CONFIG = "cat.ereza.customactivityoncrash.EXTRA_CONFIG";

    @After
    public void stop() {
        Program.closeAll();
    }

    /** The intent the crash handler builds: the error activity it finds by the manifest's filter. */
    private static Intent crashIntent(Application app, String trace) {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(
                new Intent("cat.ereza.customactivityoncrash.ERROR").setPackage(app.getPackageName()), 0);
        // Fails if the manifest filter is dropped or a second activity answers the same action.
        assertEquals(1, found.size());
        assertEquals(ErrorActivity.class.getName(), found.get(0).activityInfo.name);
        Intent intent = new Intent(app, ErrorActivity.class);
        // A null trace leaves the extra off entirely, which is the case the second test covers.
        if (trace != null) {
            intent.putExtra(EXTRA_STACK_TRACE, trace);
        }
        intent.putExtra(EXTRA_CONFIG, CustomActivityOnCrash.getConfig());
        return intent;
    }

    private static File[] crashFiles(Application app) {
        // listFiles returns null when the folder does not exist, which is turned into an empty
        // array so a screen that wrote nothing counts as zero files.
        File[] files = new File(app.getExternalCacheDir(), "crash").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void aCrashShowsTheErrorScreenAndKeepsTheTrace() throws Exception {
        Application app = AndroidStart.providers();
        String trace = "java.lang.IllegalStateException: broken\n\tat org.zalrivan.morningdew.app.MainActivity.initViews";
        ErrorActivity error = Program.open(ErrorActivity.class, crashIntent(app, trace)).get();

        View restart = error.findViewById(R.id.button_restart_app);
        assertNotNull(restart);
        assertEquals(View.VISIBLE, restart.getVisibility());
        File[] files = crashFiles(app);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("crash_"));
        // The file holds exactly the trace string, read back as UTF-8.
        assertEquals(trace, new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anErrorScreenWithoutATraceWritesNoFile() throws Exception {
        Application app = AndroidStart.providers();
        ErrorActivity error = Program.open(ErrorActivity.class, crashIntent(app, null)).get();
        // Without a trace the screen stays open rather than finishing.
        assertFalse(error.isFinishing());
        assertEquals(0, crashFiles(app).length);
    }
}
