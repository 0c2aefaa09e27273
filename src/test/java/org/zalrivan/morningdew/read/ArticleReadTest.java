/*
 * Opens ArticleDetailActivity from a list screen through Companion.start, picks the new activity
 * up with Program.next, and checks the loaded page, the recommended list and the loading layout.
 * The three tests cover a normal article, an id the server reports as deleted, and a server that
 * is stopped and then started again before a retry. StandIns is started before each test, and
 * after it Program.closeAll runs before StandIns is stopped.
 */
package org.zalrivan.morningdew.read;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.api.model.Article;
import org.zalrivan.morningdew.home.ArticleDetailActivity;
import org.zalrivan.morningdew.view.LoadingLayout;

/** An article opened from a list is read from the server and shown with its recommended articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadTest {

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
    public void articleFromAListShowsItsPageAndRecommendations() throws Exception {
        Activity list = Program.listScreen();
        Article item = Program.listItem("devotion", 0);
        ArticleDetailActivity.Companion.start(list, item);
        ArticleDetailActivity reader = Program.next(list, ArticleDetailActivity.class);

        WebView page = reader.findViewById(R.id.wv_content);
        // The body reaches the WebView through loadDataWithBaseURL, so the shadow's record of that
        // call stays null until the article has arrived.
        Program.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals(item.getTitle(), ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The body must contain the title followed by ", part 3."; the whole html is the failure
        // message, so a failed run shows what was loaded.
        assertTrue(html, html.contains(item.getTitle() + ", part 3."));

        // the web engine reports the page finished; once drawn the recommendations follow it
        Program.pageFinished(page);
        LoadingLayout loading = reader.findViewById(R.id.load_layout);
        // Once the page has finished, every state of the loading layout must be hidden.
        assertTrue(loading.isAllHidden());
        Program.draw(reader);
        RecyclerView recommend = reader.findViewById(R.id.rv_recommend);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tv_recommend).getVisibility());
        // Three recommended articles are expected in the adapter.
        assertEquals(3, recommend.getAdapter().getItemCount());
        // Drawn again so that the RecyclerView binds its rows before their texts are read.
        Program.draw(reader);
        List<String> shown = Program.texts(recommend);
        // The open article must not recommend itself: no visible row text may equal its title.
        assertTrue(shown.toString(), shown.stream().noneMatch(t -> t.equals(item.getTitle())));
        assertTrue(reader.findViewById(R.id.iv_share).isEnabled());
    }

    @Test
    public void anArticleDeletedOnTheServerShowsTheDeletedDialogAndCloses() throws Exception {
        Activity list = Program.listScreen();
        // a notification or a link names the article by its id and title (the server has deleted it)
        Article item = new Article();
        item.setId(224);
        item.setTitle("The Mustard Seed 24");
        item.setType("article");
        ArticleDetailActivity.Companion.start(list, item);
        ArticleDetailActivity reader = Program.next(list, ArticleDetailActivity.class);

        // The dialog comes only after the server's answer, so the test waits until the latest
        // dialog is a MaterialDialog.
        Program.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(reader.getString(R.string.article_already_deleted), dialog.getContentView().getText().toString());
        // The loading layout is GONE, not merely hidden, while the dialog is up.
        assertEquals(View.GONE, reader.findViewById(R.id.load_layout).getVisibility());

        // Tapping the positive button and then running the looper must leave the reader finishing.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Program.idle();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheErrorStateAndRetryLoadsTheArticle() throws Exception {
        Activity list = Program.listScreen();
        Article item = Program.listItem("life", 4);
        // Stopped after the list item is taken but before the reader starts, so only the article's
        // own request goes unanswered.
        standIns.stop();
        ArticleDetailActivity.Companion.start(list, item);
        ArticleDetailActivity reader = Program.next(list, ArticleDetailActivity.class);
        LoadingLayout loading = reader.findViewById(R.id.load_layout);
        // Waits until the loading layout shows its error state.
        Program.until(loading::isErrorVisible);

        // A new instance replaces the field, so @After stops the one that is running.
        standIns = standin.StandIns.start();
        // The retry control is looked up inside the loading layout, where it lives.
        loading.findViewById(R.id.error_click).performClick();
        WebView page = reader.findViewById(R.id.wv_content);
        Program.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals(item.getTitle(), ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        Program.pageFinished(page);
        assertTrue(loading.isAllHidden());
    }
}
