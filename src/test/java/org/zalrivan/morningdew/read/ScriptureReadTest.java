/*
 * Opens ScriptureDetailActivity from the scripture list through Companion.start and checks the
 * reading, the more-readings list and the offline rule. The online test waits for the body in the
 * WebView, then draws the screen and expects a ScriptureListAdapter with three items. The offline
 * test clears the active network and shows that start() refuses a reading without content, with a
 * toast, but opens one that carries its text.
 */
package org.zalrivan.morningdew.read;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.api.model.Article;
import org.zalrivan.morningdew.home.ScriptureDetailActivity;
import org.zalrivan.morningdew.home.adapter.ScriptureListAdapter;

/** A scripture reading opened from a list; offline it opens only when it can be shown. */
@RunWith(RobolectricTestRunner.class)
public class ScriptureReadTest {

    private standin.StandIns standIns;

    @Before
    public void server() {
        standIns = standin.StandIns.start();
    }

    @After
    public void stop() {
        Program.closeAll();
        standIns.stop();
    }

    @Test
    public void scriptureFromAListShowsItsReadingAndMoreReadings() throws Exception {
        Activity list = Program.listScreen();
        Article item = Program.listItem("scripture", 1);
        ScriptureDetailActivity.Companion.start(list, item);
        ScriptureDetailActivity reader = Program.next(list, ScriptureDetailActivity.class);

        WebView page = reader.findViewById(R.id.wv_content);
        Program.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals(item.getTitle(), ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        // The loaded body must hold the title followed by ", part 2.".
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(item.getTitle() + ", part 2."));
        Program.pageFinished(page);
        Program.draw(reader);
        RecyclerView more = reader.findViewById(R.id.rv_recommend);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The more-readings list uses the scripture adapter.
        assertTrue(more.getAdapter() instanceof ScriptureListAdapter);
        assertEquals(3, more.getAdapter().getItemCount());
    }

    @Test
    public void offlineAReadingWithoutContentIsRefused() throws Exception {
        Activity list = Program.listScreen();
        Article item = Program.listItem("scripture", 2);
        ConnectivityManager network = list.getSystemService(ConnectivityManager.class);
        // Clearing the active network info is how the test takes the device offline.
        shadowOf(network).setActiveNetworkInfo(null);

        ScriptureDetailActivity.Companion.start(list, item);
        // No activity was started, so start() returned without launching the reader, and the toast
        // gives the reason.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.bible_offline_unavailable), ShadowToast.getTextOfLatestToast());

        // a reading that carries its text opens offline
        item.setContent("<p>" + item.getTitle() + "</p>");
        // The same item, now carrying content, is started again while still offline.
        ScriptureDetailActivity.Companion.start(list, item);
        ScriptureDetailActivity reader = Program.next(list, ScriptureDetailActivity.class);
        // The title is shown even though the network is still off.
        assertEquals(item.getTitle(), ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
    }
}
