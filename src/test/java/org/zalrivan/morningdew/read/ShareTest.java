/*
 * Checks under Robolectric that the share button on the article reader and on the video player
 * opens a ShareSheetDialog listing the one app installed to take text, and that tapping it starts
 * an ACTION_SEND text/plain intent aimed at that app. Each test registers the app with
 * installChatApp, taps share, then hands the screen to shareWithChat, which drives the sheet and
 * returns the started intent so the test can check its EXTRA_TEXT. StandIns are started before
 * each test and stopped after it, once all screens are closed.
 */
package org.zalrivan.morningdew.read;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.api.model.Article;
import org.zalrivan.morningdew.find.YoutubeActivity;
import org.zalrivan.morningdew.home.ArticleDetailActivity;
import org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog;

/** Sharing an article or a video offers the installed apps that take text and sends them the share text. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * shareWithChat asserts that the started intent names exactly this component.
     */
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");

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

    /** An installed app that receives shared text. */
    private static void installChatApp() throws Exception {
        // The package manager matches implicit starts only against filters that carry
        // CATEGORY_DEFAULT, so all three parts are needed for the sheet to list this app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Program.installed(CHAT, filter);
    }

    /** Shares through the sheet shown last, by tapping the app in it; returns what the app was sent. */
    private static Intent shareWithChat(Activity screen) {
        // The latest dialog is only the share sheet if this runs after the share tap and before
        // any other dialog opens.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareSheetDialog);
        assertTrue(sheet.isShowing());
        RecyclerView apps = sheet.findViewById(R.id.master_recycler_view);
        // A RecyclerView creates its rows only on layout, so getChildAt(0) would be null without
        // this step.
        Program.layoutDialog(sheet);
        // Exactly one row means the installed chat app is the only match; a second text-receiving
        // app would fail here.
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.getChildAt(0).performClick();
        Program.idle();
        assertTrue(!sheet.isShowing());
        // The started intent is recorded on the activity that showed the sheet, so callers must
        // pass that screen.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CHAT, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent;
    }

    @Test
    public void articleIsSharedWithTheTextOfTheServer() throws Exception {
        Activity list = Program.listScreen();
        installChatApp();
        Article item = Program.listItem("devotion", 3);
        ArticleDetailActivity.Companion.start(list, item);
        ArticleDetailActivity reader = Program.next(list, ArticleDetailActivity.class);
        WebView page = reader.findViewById(R.id.wv_content);
        // Share is tapped only once the article's page has been loaded into the WebView.
        Program.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);

        Program.tap(reader.findViewById(R.id.iv_share));
        Intent sent = shareWithChat(reader);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The expected text is the click_share_tips string formatted with the title, a newline,
        // then the item's share field.
        assertEquals(reader.getString(R.string.click_share_tips, item.getTitle()) + "\n" + item.getShare(), text);
    }

    @Test
    public void videoIsSharedAsItsYoutubeLink() throws Exception {
        YoutubeActivity player = VideoWatchTest.openVideo(3);
        installChatApp();
        Program.tap(player.findViewById(R.id.iv_share));
        Intent sent = shareWithChat(player);
        assertEquals("https://youtu.be/" + player.getArticle().getVideoId(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
