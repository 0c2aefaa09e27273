/*
 * Puts two articles into the account's state on StandIns, at successive collection versions, then
 * launches so that sync brings both down. It then records the removal of one as another device
 * would, with a higher version and the removed flag set. Opening My collection and pressing back
 * makes the app sync again, after which the removed article must be gone locally and the kept one
 * still present. The UserState object is shared: changes the test makes to it after launch are
 * what the next sync reads.
 */
package org.zalrivan.morningdew.more;

import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import kotlin.Triple;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.entity.User;
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository;
import org.zalrivan.morningdew.user.dataSource.UserContext;
import org.zalrivan.morningdew.user.dataSource.UserRepository;
import standin.ApiStandIn;
import standin.Item;
import standin.StandInData;

/** Once this phone holds the account's collection version, a collection removed on another device goes from here on the next sync. */
@RunWith(RobolectricTestRunner.class)
public class CollectionRemovalSyncTest {

    /**
     * Started before each test and stopped after it, so the state put into getUsers() does not
     * outlive the test.
     */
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
        // Saved before launch together with sync allowed, so the app syncs this account when it
        // starts.
        User user = new User();
        user.setUserId("ann@example.com");
        user.setAccountType(2);
        user.setUserStatus(1);
        UserContext.Companion.getInstance().saveUser(user);
        UserRepository.Companion.getInstance().setSyncAllowed(true);
    }

    /** What the server holds for the account: articles it collected on another device. */
    private ApiStandIn.UserState server(Item... collectedElsewhere) {
        // A new state for the account; its collection version grows by one for each article added
        // below.
        ApiStandIn.UserState state = new ApiStandIn.UserState();
        for (Item item : collectedElsewhere) {
            JsonObject posted = new JsonObject();
            posted.addProperty("title", item.getTitle());
            // The version is raised first and the entry records the new value, e.g. two articles
            // from version v get v+1 and v+2.
            state.setCollectionVersion(state.getCollectionVersion() + 1);
            // Keyed by title; the Triple holds the version, the posted JSON with the title, and
            // false for an article still collected.
            state.getCollection().put(item.getTitle(), new Triple<>(state.getCollectionVersion(), posted, false));
        }
        // Registered under the id of the saved user, so the sync after launch reads this state.
        standIns.getApi().getUsers().put("ann@example.com", state);
        return state;
    }


    @Test
    public void aCollectionRemovedElsewhereLeavesThisPhoneOnTheNextSync() throws Exception {
        Item kept = StandInData.INSTANCE.getArticles().get(1);
        Item removed = StandInData.INSTANCE.getArticles().get(3);
        signedInEarlier();
        ApiStandIn.UserState state = server(kept, removed);

        MainActivity main = Program.launch();
        // Both articles must have come down before the removal is recorded, or the later check
        // could pass without any removal.
        Program.until(() -> Program.collected(kept.getId()) != null && Program.collected(removed.getId()) != null);

        // another device removes one
        JsonObject posted = new JsonObject();
        posted.addProperty("title", removed.getTitle());
        // The same title key is replaced by a higher version with the flag true, which marks it
        // removed.
        state.setCollectionVersion(state.getCollectionVersion() + 1);
        state.getCollection().put(removed.getTitle(), new Triple<>(state.getCollectionVersion(), posted, true));

        // leaving My collection syncs it
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        Program.tap(more.requireView().findViewById(R.id.tv_more_collection));
        assertNotNull(Program.fragment(main, MyCollectionFragment.class));
        main.onBackPressed();
        // The removed article's entry must disappear from this phone.
        Program.until(() -> Program.collected(removed.getId()) == null);
        // Only the removed article goes; the other one stays collected.
        assertNotNull(Program.collected(kept.getId()));
    }
}
