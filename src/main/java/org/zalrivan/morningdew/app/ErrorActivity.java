/*
 * Crash screen opened by the CustomActivityOnCrash library, with the crash details carried in its
 * intent. A restart button starts the activity named in the crash config, or closes the app if
 * none is set, and the up arrow also closes the app. When the intent holds a stack trace, it is
 * written to a timestamped text file in the external cache, and in debug builds it is also logged
 * to Crashlytics.
 */
package org.zalrivan.morningdew.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.base.BaseActivity;
import org.zalrivan.morningdew.config.DebugConfig;
import org.zalrivan.morningdew.util.LocaleUtil;

public class ErrorActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bar may be absent depending on the theme; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.button_restart_app)).setOnClickListener(view -> {
            // Restart with the activity recorded in the crash intent, or close the app if there is none
            final Class<? extends Activity> defaultErrorActivityClass =
                CustomActivityOnCrash.getConfigFromIntent(ErrorActivity.this.getIntent()).getRestartActivityClass();
            if (defaultErrorActivityClass != null) {
                final Intent newIntent = new Intent(ErrorActivity.this, defaultErrorActivityClass);
                CustomActivityOnCrash.restartApplicationWithIntent(ErrorActivity.this, newIntent, CustomActivityOnCrash.getConfigFromIntent(getIntent()));
            } else {
                CustomActivityOnCrash.closeApplication(ErrorActivity.this, CustomActivityOnCrash.getConfigFromIntent(getIntent()));
            }
        });

        // A null or empty trace skips all file writing and logging.
        final String stackTraceString = CustomActivityOnCrash.getStackTraceFromIntent(getIntent());
        if (!TextUtils.isEmpty(stackTraceString)) {
            // Save the crash log to a timestamped file in the external cache directory
            try {
                File file = new File(getExternalCacheDir() + "/crash");
                // forceMkdir also creates missing parents and throws on failure, which the catch
                // below absorbs.
                if (!file.exists()) {
                    org.apache.commons.io.FileUtils.forceMkdir(file);
                }

                long currentTimeMillis = System.currentTimeMillis();
                //转化成时间
                Date date = new Date(currentTimeMillis);
                // The pattern has one-second resolution, so two logs in the same second get the
                // same file name, e.g. crash_2000-01-01_12-30-05.txt.
                String crashFileName = "yyyy-MM-dd_HH-mm-ss";
                // The locale from LocaleUtil decides how digits in the file name are written.
                SimpleDateFormat sdf = new SimpleDateFormat(crashFileName, LocaleUtil.INSTANCE.getCurrentLocale());
                String time = sdf.format(date);

                // Without an append flag this overwrites a file of the same name, so a second log
                // in the same second replaces the first.
                org.apache.commons.io.FileUtils.writeStringToFile(new File(file, "crash_" + time + ".txt"), stackTraceString);

                if (DebugConfig.isDebug()) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("捕获的日志:\n" + stackTraceString);
                }
            } catch (Exception e) {
                // Any failure while saving is only printed, so the error screen still opens.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_error;
    }

    /**
     * Nothing to do here, since all setup happens in onCreate.
     */
    @Override
    protected void initViews() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow closes the whole app instead of going back, because there is no screen to
        // return to.
        if (id == android.R.id.home) {
            CustomActivityOnCrash.closeApplication(this, CustomActivityOnCrash.getConfigFromIntent(getIntent()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
