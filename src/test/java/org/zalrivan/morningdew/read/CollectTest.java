/*
 * Checks collecting from ArticleDetailActivity and YoutubeActivity. A tap on iv_collection must
 * store the item, which Program.collected finds by id, and must select the button; a second tap
 * must remove the item and clear the selection. signedIn sets the user in UserContext before each
 * check, and @After saves a signed-out user, so no test leaves the next one signed in. A
 * signed-out tap must bring up LoginFragment and store nothing. The last test draws the reader and
 * checks that its three buttons have a size and each opens its dialog or changes state.
 */
package org.zalrivan.morningdew.read;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.api.model.Article;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.find.YoutubeActivity;
import org.zalrivan.morningdew.home.ArticleDetailActivity;
import org.zalrivan.morningdew.home.readsetting.ReadSettingDialog;
import org.zalrivan.morningdew.user.LoginFragment;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.view.shareDialog.ShareSheetDialog;

/** Collecting and un-collecting from the reader and the player; a signed-out user is asked to sign in. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    private standin.StandIns standIns;

    @Before
    public void server() {
        standIns = standin.StandIns.start();
    }

    @After
    public void stop() {
        Program.closeAll();
        signedIn(false);
        standIns.stop();
    }

    /** The user the program keeps after a sign-in (or a sign-out). */
    private static void signedIn(boolean in) {
        // A new User with the same id each time; only userStatus differs, 1 for signed in and 0
        // for signed out.
        User user = new User();
        user.setUserId("reader-1");
        user.setUserStatus(in ? 1 : 0);
        UserContext.Companion.getInstance().saveUser(user);
    }


    /**
     * Starts the reader from the list screen and returns only once the article body has been
     * loaded into the WebView, so the buttons act on a loaded article.
     */
    private static ArticleDetailActivity openArticle(Article item) throws Exception {
        Activity list = Program.listScreen();
        ArticleDetailActivity.Companion.start(list, item);
        ArticleDetailActivity reader = Program.next(list, ArticleDetailActivity.class);
        WebView page = reader.findViewById(R.id.wv_content);
        Program.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return reader;
    }

    @Test
    public void signedInUserCollectsAndUncollectsAnArticle() throws Exception {
        signedIn(true);
        Article item = Program.listItem("devotion", 2);
        ArticleDetailActivity reader = openArticle(item);

        reader.findViewById(R.id.iv_collection).performClick();
        // The selected state is waited for rather than checked straight after the click.
        Program.until(() -> reader.findViewById(R.id.iv_collection).isSelected());
        // The stored copy is looked up by the article's id and compared with what the list gave.
        Article saved = Program.collected(item.getId());
        assertNotNull(saved);
        assertEquals(item.getTitle(), saved.getTitle());
        assertEquals("article", saved.getType());
        assertEquals(1, saved.getStatus());

        reader.findViewById(R.id.iv_collection).performClick();
        Program.until(() -> !reader.findViewById(R.id.iv_collection).isSelected());
        // After the second tap no copy may be found under that id.
        assertNull(Program.collected(item.getId()));
    }

    @Test
    public void signedOutUserIsAskedToSignInAndNothingIsStored() throws Exception {
        signedIn(false);
        Article item = Program.listItem("life", 3);
        ArticleDetailActivity reader = openArticle(item);

        Program.tap(reader.findViewById(R.id.iv_collection));
        // The sign-in prompt is looked up by a tag equal to LoginFragment's simple class name.
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()));
        assertNull(Program.collected(item.getId()));
        // Nothing is stored and the button stays unselected, so a tap without a signed-in user
        // changes no state.
        assertFalse(reader.findViewById(R.id.iv_collection).isSelected());
    }

    @Test
    public void aCollectedVideoIsStoredAsAVideo() throws Exception {
        signedIn(true);
        // The stored copy is then found by the id of the player's own article, not of a list item.
        YoutubeActivity player = VideoWatchTest.openVideo(2);
        player.findViewById(R.id.iv_collection).performClick();
        Program.until(() -> player.findViewById(R.id.iv_collection).isSelected());
        Article saved = Program.collected(player.getArticle().getId());
        assertNotNull(saved);
        assertEquals("video", saved.getType());
        // A stored video must carry a non-empty video id as well as the type video.
        assertTrue(saved.getVideoId().length() > 0);
    }

    /** The reader's three buttons can be seen and tapped (each has an image), and each does its job. */
    @Test
    public void theReadersButtonsAreShownAndEachDoesItsJob() throws Exception {
        signedIn(true);
        ArticleDetailActivity reader = openArticle(Program.listItem("devotion", 3));
        Program.draw(reader);
        for (int id : new int[] {R.id.iv_share, R.id.iv_collection, R.id.iv_read_setting}) {
            View button = reader.findViewById(id);
            // Program.shown looks the id up under the decor view, and a width and height above
            // zero after the draw mean the button was laid out with content.
            assertTrue(Program.shown(reader.getWindow().getDecorView(), id) && button.getWidth() > 0 && button.getHeight() > 0);
        }

        Program.tap(reader.findViewById(R.id.iv_share));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareSheetDialog);
        // Dismissed so that the next check of the latest dialog can only see a dialog opened after
        // this one.
        ShadowDialog.getLatestDialog().dismiss();
        Program.tap(reader.findViewById(R.id.iv_collection));
        Program.until(() -> reader.findViewById(R.id.iv_collection).isSelected());
        Program.tap(reader.findViewById(R.id.iv_read_setting));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReadSettingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
