package org.zalrivan.morningdew.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorsavan.livechat.ChatStore;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;

/**
 * The chat promo popup the server sets up is not shown on the very first start, then on each start
 * until the user has closed it twice.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPopupTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    private static Map<String, Object> button(String platform, String description) {
        Map<String, Object> bean = new HashMap<>();
        bean.put("icon", "");
        bean.put("colour", "#ffE6EEFF");
        bean.put("textColour", "1");
        bean.put("description", description);
        bean.put("platform", platform);
        bean.put("url", "https://line.example/ti/p/morning-dew");
        return bean;
    }

    /** A start of the app; with a popup due, until its image has come from the server. */
    private static MainActivity start(boolean popup) throws Exception {
        // Closing first makes every call a new app start rather than a second activity on top of
        // the last one.
        Program.closeAll();
        MainActivity main = Program.launch();
        // Chat model data in ChatStore marks that the server's chat setup has reached the app.
        Program.until(() -> ChatStore.INSTANCE.getChatModelData().getValue() != null);
        if (popup) {
            // The wait for iv_bg happens only when a popup is expected, so starts that should show
            // nothing can still assert that the view is absent.
            Program.until(() -> main.findViewById(R.id.iv_bg) != null);
        }
        // A further 500 passes on the program's clock before the activity is handed back, so late
        // popup changes can settle first.
        Program.pass(500);
        return main;
    }

    @Test
    public void thePopupShowsFromTheSecondStartUntilClosedTwice() throws Exception {
        standIns = standin.StandIns.start();
        standIns.getApi().setChatPopupImage("https://prod.example/images/chat-popup.png");
        standIns.getApi().setChatPopupText("Questions? We are here.");
        standIns.getApi().setChatPopup(Arrays.asList(button("chat", "Chat with us"), button("line", "Talk to us on LINE")));
        Program.freshInstall();

        MainActivity first = start(false);
        // On the first start the chat data has arrived, yet no popup view exists.
        assertNull(first.findViewById(R.id.iv_bg));

        MainActivity second = start(true);
        View popup = (View) second.findViewById(R.id.iv_bg).getParent();
        assertEquals("Questions? We are here.", ((TextView) popup.findViewById(R.id.tv_text)).getText().toString());
        View chat = popup.findViewById(R.id.chat_button1);
        View line = popup.findViewById(R.id.chat_button2);
        // The "chat" button shows the app's own prompt string rather than the server's "Chat with
        // us", while the "line" button keeps the server's description.
        assertEquals(second.getString(R.string.app_live_chat_prompt), ((TextView) chat.findViewById(R.id.tv_title_lb)).getText().toString());
        assertEquals("Talk to us on LINE", ((TextView) line.findViewById(R.id.tv_title_lb)).getText().toString());
        // Cancel icon: first close.
        popup.findViewById(R.id.iv_cancel).performClick();
        assertFalse(popup.isShown());

        MainActivity third = start(true);
        View again = (View) third.findViewById(R.id.iv_bg).getParent();
        // A tap on the second button also hides the popup, and it counts as the second close.
        again.findViewById(R.id.chat_button2).performClick();
        assertFalse(again.isShown());

        MainActivity fourth = start(false);
        // After two closes the fourth start shows no popup.
        assertNull(fourth.findViewById(R.id.iv_bg));
    }
}
