package org.zalrivan.morningdew.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import kotlin.Triple;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.api.model.Article;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.user.dataSource.UserRepository;
import standin.ApiStandIn;
import standin.Item;
import standin.StandInData;

/**
 * The collection follows the account: at start (account re-validated) local changes go up and the server's
 * come down, an article the server has deleted marked so.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionSyncTest {

    private standin.StandIns standIns;
    private final MyCollectionRepository collection = MyCollectionRepository.Companion.getInstance();

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
        standIns = standin.StandIns.start();
    }

    @After
    public void stop() {
        Program.closeAll();
        standIns.stop();
    }

    /** A Google account signed in on an earlier run that allows sync. */
    private static void signedInEarlier() {
        User user = new User();
        user.setUserId("ann@example.com");
        user.setAccountType(2);
        user.setUserStatus(1);
        UserContext.Companion.getInstance().saveUser(user);
        UserRepository.Companion.getInstance().setSyncAllowed(true);
    }

    /** What the server holds for the account: articles it collected on another device. */
    private ApiStandIn.UserState server(Item... collectedElsewhere) {
        ApiStandIn.UserState state = new ApiStandIn.UserState();
        for (Item item : collectedElsewhere) {
            JsonObject posted = new JsonObject();
            posted.addProperty("title", item.getTitle());
            state.setCollectionVersion(state.getCollectionVersion() + 1);
            state.getCollection().put(item.getTitle(), new Triple<>(state.getCollectionVersion(), posted, false));
        }
        standIns.getApi().getUsers().put("ann@example.com", state);
        return state;
    }

    /** An article collected in the reader (MyCollectionViewModel.saveArticle: status 1, not uploaded yet). */
    private void collectedHere(Item item) {
        Article article = new Article();
        article.setId(item.getId());
        article.setTitle(item.getTitle());
        article.setType(item.getType());
        collection.collectArticle(article);
    }


    @Test
    public void atStartLocalCollectionsGoUpAndTheAccountsComeDown() throws Exception {
        Item here = StandInData.INSTANCE.getArticles().get(1);
        Item elsewhere = StandInData.INSTANCE.getArticles().get(3);
        signedInEarlier();
        collectedHere(here);
        Item gone = StandInData.INSTANCE.getArticles().get(23);
        ApiStandIn.UserState state = server(elsewhere, gone);

        Program.launch();
        Program.until(() -> Program.collected(elsewhere.getId()) != null);

        Article down = Program.collected(elsewhere.getId());
        assertEquals(elsewhere.getTitle(), down.getTitle());
        assertEquals("article", down.getType());
        // one the server has deleted since comes down marked so (the list offers to remove it)
        Program.until(() -> Program.collected(gone.getId()) != null);
        assertEquals(0, Program.collected(gone.getId()).getArticleStatus());
        assertEquals(1, down.getArticleStatus());
        assertNotNull(state.getCollection().get(here.getTitle()));
        assertFalse("uploaded as collected", state.getCollection().get(here.getTitle()).getThird());
        // nothing is left to upload, and the sync ends: one upload, no more
        assertFalse(collection.hasArticles());
        Program.pass(2000);
        Thread.sleep(500);
        Program.idle();
        assertEquals(3, state.getCollectionVersion());
    }
}
