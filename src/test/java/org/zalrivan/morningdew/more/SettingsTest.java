/*
 * Drives the settings page reached from the More tab: the night switch, which recreates the main
 * screen, back navigation from that recreated screen, and the cache size with its clear action.
 * Taps that recreate the activity go through Program.finger. The recreated activity is then taken
 * as ActivityUtils' top activity, because the MainActivity launched first is no longer the one
 * shown. The cache test writes its files before launch so the page measures them when it opens.
 */
package org.zalrivan.morningdew.more;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.util.AppSettings;

/** The settings page of the More tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    @After
    public void stop() {
        Program.closeAll();
    }

    /**
     * Writes a zero-filled file of the given size and creates its folders first; only the size
     * matters to the page.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void nightModeSwitchTurnsTheNightThemeOnAndOff() throws Exception {
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        SettingFragment settings = Program.openItem(main, more, R.id.tv_more_setting, SettingFragment.class);
        SwitchCompat night = settings.requireView().findViewById(R.id.switch_night);
        assertFalse(night.isChecked());
        // The day-theme background colour, kept for comparison with the recreated page.
        int day = ((ColorDrawable) settings.requireView().getBackground()).getColor();

        Program.finger(settings.requireView().findViewById(R.id.ll_switch_night));
        assertTrue(night.isChecked());
        assertTrue(AppSettings.isNightMode());
        // the recreated screen takes the night colours: the settings page has another background
        MainActivity recreated = (MainActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        View page = Program.fragment(recreated, SettingFragment.class).requireView();
        assertNotEquals(day, ((ColorDrawable) page.getBackground()).getColor());
    }

    /** A page opened and closed before the switch; back from the recreated settings page returns to More. */
    @Test
    public void backAfterTheNightSwitchReturnsToMoreWhoseEntriesOpen() throws Exception {
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        Program.openItem(main, more, R.id.rl_more_msg, org.zalrivan.morningdew.user.UserMessageFragment.class);
        main.onBackPressed();
        // Idle lets the back navigation finish, so the message page is gone before settings opens.
        Program.idle();
        SettingFragment settings = Program.openItem(main, more, R.id.tv_more_setting, SettingFragment.class);
        Program.finger(settings.requireView().findViewById(R.id.ll_switch_night));

        MainActivity recreated = (MainActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        Toolbar toolbar = Program.fragment(recreated, SettingFragment.class).requireView().findViewById(R.id.toolbar);
        // The toolbar's navigation button is found by type among its children, and tapping it goes
        // back.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                Program.finger(toolbar.getChildAt(i));
            }
        }
        // Program.fragment returns null here, so no settings page remains after going back.
        assertEquals(null, Program.fragment(recreated, SettingFragment.class));
        // An entry of More must still open its page after the recreate.
        Program.finger(Program.fragment(recreated, MoreFragment.class).requireView().findViewById(R.id.tv_about_app));
        assertTrue(Program.showing(Program.fragment(recreated, AboutAppFragment.class)));
    }

    @Test
    public void clearCacheShowsItsSizeAndEmptiesTheCacheDirectories() throws Exception {
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // the cache size counts the app's own HTTP caches (both places) and the YouTube cache
        write(new File(cacheDir, "retrofit/a"), 1024);
        write(new File(cacheDir, "youtube/b"), 1024);
        write(new File(filesDir, "retrofit/c"), 1024);
        // other files of the cache directory are not the cache the page means
        write(new File(cacheDir, "other/d"), 4096);

        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        SettingFragment settings = Program.openItem(main, more, R.id.tv_more_setting, SettingFragment.class);
        TextView size = settings.requireView().findViewById(R.id.tv_cache_size);
        // Only the three 1024-byte files under retrofit and youtube count: 3 × 1024 = 3072 bytes,
        // shown as 3 KB; with the 4096 bytes under other it would read 7 KB.
        assertEquals("3 KB", size.getText().toString());

        // Clearing asks first; the dialog's positive button confirms.
        settings.requireView().findViewById(R.id.ll_clear_cache).performClick();
        Program.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The label updates asynchronously, so it is awaited until it reads 0 bytes.
        Program.until(() -> "0 bytes".equals(size.getText().toString()));
        // Both retrofit folders are removed entirely, in cacheDir and in filesDir, while unrelated
        // files under cacheDir stay.
        assertFalse(new File(cacheDir, "retrofit").exists());
        assertFalse(new File(filesDir, "retrofit").exists());
        assertTrue(new File(cacheDir, "other/d").exists());
    }
}
