package org.zalrivan.morningdew.user;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.more.MoreFragment;
import org.zalrivan.morningdew.more.MoreScreens;

/** U7: the More tab's messages page lists the server's messages for this user. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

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
}
