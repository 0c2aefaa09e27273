/*
 * Saves a user, then collects two articles from StandInData locally. Index 5 gets only its id,
 * title, type and date; index 23 is marked deleted in the data. The test then opens My collection
 * from the More tab and checks that the refresh fills the first article's thumbnail while keeping
 * its date and status 1, and that it marks the deleted one with articleStatus 0. It also checks
 * that both are listed newest first, that the deleted one goes after the dialog's positive button,
 * and that the remaining one opens ArticleDetailActivity. Program.collected(id) gives the stored
 * entry for an id and is null once the entry is removed.
 */
package org.zalrivan.morningdew.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.api.model.Article;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.home.ArticleDetailActivity;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import standin.Item;
import standin.StandInData;

/**
 * Opening My collection refreshes the collected items from the server (update.collection) and lists them;
 * one the server has deleted since is marked so, and tapping it offers to remove it instead of opening it;
 * tapping one that stands opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionRefreshTest {

    /**
     * Started in freshInstall() and stopped in stop(), so each test has its own StandIns.
     */
    private standin.StandIns standIns;
    /**
     * The repository instance the app itself uses, so articles collected here are the ones the
     * page lists.
     */
    private final MyCollectionRepository collection = MyCollectionRepository.Companion.getInstance();

    @Before
    public void freshInstall() throws Exception {
        // Clears app state before StandIns start and before anything is collected.
        Program.freshInstall();
        standIns = standin.StandIns.start();
    }

    @After
    public void stop() {
        Program.closeAll();
        standIns.stop();
    }

    @Test
    public void openingMyCollectionRefreshesTheCollectedArticles() throws Exception {
        // Account type 2 and status 1 as saved here are the user the app finds when it launches.
        User user = new User();
        user.setUserId("ann@example.com");
        user.setAccountType(2);
        user.setUserStatus(1);
        UserContext.Companion.getInstance().saveUser(user);
        // collected long ago: only what the reader had then (its date, no picture)
        Item item = StandInData.INSTANCE.getArticles().get(5);
        // Only four fields are copied, so the thumbnail starts empty, which the wait after launch
        // relies on.
        Article old = new Article();
        old.setId(item.getId());
        old.setTitle(item.getTitle());
        old.setType(item.getType());
        old.setDate(item.getDate());
        collection.collectArticle(old);
        Thread.sleep(5); // collected a moment later (the list orders by the collect time, in ms)
        Item gone = StandInData.INSTANCE.getArticles().get(23);
        // A precondition: the data must mark index 23 deleted for the rest of the test to mean
        // anything.
        assertTrue(gone.getDeleted());
        Article goneHere = new Article();
        goneHere.setId(gone.getId());
        goneHere.setTitle(gone.getTitle());
        goneHere.setType(gone.getType());
        goneHere.setDate(gone.getDate());
        collection.collectArticle(goneHere);

        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        Program.tap(more.requireView().findViewById(R.id.tv_more_collection));
        MyCollectionFragment page = Program.fragment(main, MyCollectionFragment.class);
        // A non-empty thumbnail shows the refresh has written the server's data into the stored
        // entry.
        Program.until(() -> !Program.collected(item.getId()).getThumbnail().isEmpty());

        Article refreshed = Program.collected(item.getId());
        assertEquals(item.getDate(), refreshed.getDate());
        // The thumbnail is built from the id; for an id of 6 it would be "article_6.png".
        assertEquals("article_" + item.getId() + ".png", refreshed.getThumbnail());
        assertEquals("still collected here, not yet uploaded", 1, refreshed.getStatus());

        CollectionArticleFragment articles = Program.fragment(page.getChildFragmentManager(), CollectionArticleFragment.class);
        RecyclerView list = articles.requireView().findViewById(R.id.rv_list);
        // Both collected articles must be listed, the deleted one included.
        Program.until(() -> Program.count(list) == 2);
        // the newest collection first
        List<String> row = Program.texts(Program.row(list, 1));
        // Row 1 holds the article collected first; row 0 is the deleted one, collected 5 ms later.
        assertTrue(row.toString(), row.contains(item.getTitle()));
        // Some text in the row holds a digit, which shows the date is displayed.
        assertTrue(row.toString(), row.stream().anyMatch(t -> t.matches(".*\\d.*")));

        // articleStatus 0 is how the refresh marks an article the server has deleted.
        assertEquals(0, Program.collected(gone.getId()).getArticleStatus());
        // Tapping the deleted article brings up the removal dialog instead of the reader.
        Program.row(list, 0).performClick();
        Program.idle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tip_article_deleted), ask.getContentView().getText().toString());
        // The positive button removes the article from the list and from the store.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        Program.until(() -> Program.count(list) == 1);
        assertEquals(null, Program.collected(gone.getId()));

        // The article still on the server opens in the reader
        Program.row(list, 0).performClick();
        // With the deleted row gone, row 0 is the standing article, and tapping it must start
        // ArticleDetailActivity.
        Program.next(main, ArticleDetailActivity.class);
    }
}
