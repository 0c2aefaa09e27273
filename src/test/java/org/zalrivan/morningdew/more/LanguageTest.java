package org.zalrivan.morningdew.more;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/** Choosing a language stores it and restarts the app, which then starts in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    @After
    public void stop() {
        Program.closeAll();
    }

    @Test
    public void choosingALanguageRestartsTheAppInIt() throws Exception {
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        LanguageFragment page = Program.openItem(main, more, R.id.tv_more_lang, LanguageFragment.class);
        RecyclerView list = page.requireView().findViewById(R.id.rv_list);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Program.idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // row 0 is Chinese (Taiwan); the app runs in English
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Program.idle();
        assertEquals(Locale.TAIWAN.toString(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("app_locale", ""));
        // the restart (relaunch and end of the process) is due 500 ms later; the process end is not
        // run inside the test JVM, the new process is: it starts in the chosen locale
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        Program.closeAll();
        MainActivity again = Program.launch();
        assertEquals(Locale.TAIWAN, again.getResources().getConfiguration().getLocales().get(0));
    }
}
