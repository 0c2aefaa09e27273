package org.zalrivan.morningdew.user;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.more.MoreFragment;

/** The More tab's messages with their unread badge, deleting selected messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void freshInstall() throws Exception {
        Program.freshInstall();
    }

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void messagesPageListsTheServersMessages() throws Exception {
        standIns = standin.StandIns.start();
        RecyclerView list = inbox(Program.launch()).requireView().findViewById(R.id.rv_list);
        Program.layout(list);
        List<String> shown = Program.texts(list);
        assertTrue(shown.toString(), shown.contains("Welcome"));
        assertTrue(shown.toString(), shown.contains("New plan"));
        // the server sends the text AES-encrypted; the list shows it readable
        assertTrue(shown.toString(), shown.contains("Welcome to Morning Dew."));
    }

    /** The More tab's messages page, opened from the launched program, its two server messages listed. */
    private static UserMessageFragment inbox(MainActivity main) throws Exception {
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        UserMessageFragment messages = Program.openItem(main, more, R.id.rl_more_msg, UserMessageFragment.class);
        RecyclerView list = messages.requireView().findViewById(R.id.rv_list);
        Program.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return messages;
    }

    /** Long press selects the newest message, delete asks and removes it here. */
    private static void deleteTheNewest(UserMessageFragment messages) throws Exception {
        RecyclerView list = messages.requireView().findViewById(R.id.rv_list);
        Program.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_normal_view).performLongClick();
        Program.idle();
        messages.requireView().findViewById(R.id.iv_delete).performClick();
        Program.idle();
        Program.press(com.afollestad.materialdialogs.DialogAction.POSITIVE);
        Program.until(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theStartAnswerSavedAgainStoresReadableText() throws Exception {
        standIns = standin.StandIns.start();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Program.launchController();
        UserMessageFragment messages = inbox(controller.get());
        deleteTheNewest(messages);

        // the main screen made again (as the night switch does) saves the start answer it holds once more
        controller.recreate();
        Program.idle();
        RecyclerView again = Program.fragment(controller.get(), UserMessageFragment.class).requireView().findViewById(R.id.rv_list);
        Program.until(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 2);
        Program.layout(again);
        // both: the two messages are saved in the same millisecond, so either may have been the deleted "newest"
        assertTrue(Program.texts(again).toString(), Program.texts(again).contains("A new reading plan is out."));
        assertTrue(Program.texts(again).toString(), Program.texts(again).contains("Welcome to Morning Dew."));
    }

    @Test
    public void selectedMessageIsDeletedAndTheUnreadBadgeCountsDown() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        UserMessageFragment messages = inbox(main);
        RecyclerView list = messages.requireView().findViewById(R.id.rv_list);
        MoreFragment more = Program.fragment(main, MoreFragment.class);
        org.zalrivan.morningdew.view.BadgeView badge = more.requireView().findViewById(R.id.tv_more_message_count);
        Program.until(() -> "2".equals(badge.getNumberStr()));

        deleteTheNewest(messages);
        Program.until(() -> "1".equals(badge.getNumberStr()));

        // leaving the selection (x), then reading the other: its detail opens and no unread message is left
        messages.requireView().findViewById(R.id.iv_clear).performClick();
        Program.idle();
        Program.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_normal_view).performClick();
        Program.idle();
        assertTrue(Program.fragment(main, UserMessageDetailFragment.class) != null);
        Program.until(() -> "".equals(badge.getNumberStr()));
        
    }
}
