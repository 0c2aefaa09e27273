package org.zalrivan.morningdew.user;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.more.MoreFragment;
import org.zalrivan.morningdew.more.MoreScreens;

/** U7 the More tab's messages with their unread badge, U8 deleting selected messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void freshInstall() throws Exception {
        MoreScreens.freshInstall();
    }

    private standin.StandIns standIns;

    @After
    public void stop() {
        MoreScreens.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void messagesPageListsTheServersMessages() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = MoreScreens.launch();
        MoreFragment more = MoreScreens.openMore(main);
        UserMessageFragment messages = MoreScreens.openItem(main, more, R.id.rl_more_msg, UserMessageFragment.class);
        RecyclerView list = messages.requireView().findViewById(R.id.rv_list);
        MoreScreens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        MoreScreens.idle();
        List<String> shown = MoreScreens.texts(list);
        assertTrue(shown.toString(), shown.contains("Welcome"));
        assertTrue(shown.toString(), shown.contains("New plan"));
    }

    private static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        MoreScreens.idle();
    }

    @Test
    public void selectedMessageIsDeletedAndTheUnreadBadgeCountsDown() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = MoreScreens.launch();
        MoreFragment more = MoreScreens.openMore(main);
        UserMessageFragment messages = MoreScreens.openItem(main, more, R.id.rl_more_msg, UserMessageFragment.class);
        RecyclerView list = messages.requireView().findViewById(R.id.rv_list);
        MoreScreens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        org.zalrivan.morningdew.view.BadgeView badge = more.requireView().findViewById(R.id.tv_more_message_count);
        MoreScreens.until(() -> "2".equals(badge.getNumberStr()));

        // long press selects a message, delete asks and removes it here
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_normal_view).performLongClick();
        MoreScreens.idle();
        messages.requireView().findViewById(R.id.iv_delete).performClick();
        MoreScreens.idle();
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        MoreScreens.until(() -> list.getAdapter().getItemCount() == 1);
        MoreScreens.until(() -> "1".equals(badge.getNumberStr()));

        // leaving the selection (x), then reading the other: its detail opens and no unread message is left
        messages.requireView().findViewById(R.id.iv_clear).performClick();
        MoreScreens.idle();
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_normal_view).performClick();
        MoreScreens.idle();
        assertTrue(MoreScreens.fragment(main, UserMessageDetailFragment.class) != null);
        MoreScreens.until(() -> "".equals(badge.getNumberStr()));
        
    }
}
