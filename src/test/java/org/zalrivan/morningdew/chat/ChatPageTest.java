/*
 * A single test that delivers a chat push tap to MainActivity and checks that it ends on the
 * built-in chat page. It enables the "chat" entry in PlatformPrivacyPrefs, sends an intent with
 * type "chat" and the topics model's language, and idles the program. It then finds ChatFragment
 * by its simple class name used as the tag, and checks the URL its WebView last loaded against
 * LocaleUtil's chat URL. It also checks that ChatConfig records the user as having chatted.
 */
package org.zalrivan.morningdew.chat;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorsavan.livechat.ChatConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.fcm.FcmUtil;
import org.zalrivan.morningdew.livechat.ChatFragment;
import org.zalrivan.morningdew.livechat.PlatformPrivacyPrefs;
import org.zalrivan.morningdew.util.LocaleUtil;

/** Chat with support: a chat push opens the built-in chat page, which loads the chat channel. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void aChatPushOpensTheChatPageOnTheChatChannel() throws Exception {
        standIns = standin.StandIns.start();
        ActivityController<MainActivity> controller = Program.launchController();
        MainActivity main = controller.get();
        // The "chat" platform entry is switched on before the push is delivered.
        PlatformPrivacyPrefs.INSTANCE.setEnabled("chat", true, true);

        Intent tap = new Intent(main, MainActivity.class);
        tap.putExtra("type", "chat");
        // The language comes from FcmUtil's topics model, so the push carries the same language
        // the app keeps for its topic subscriptions.
        tap.putExtra("lang", FcmUtil.Companion.getFcmUtil().getTopicsModel().getLang());
        controller.newIntent(tap);
        Program.idle();

        // The lookup depends on the fragment being added under its simple class name as the tag; a
        // null here means the chat page never opened.
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        assertNotNull(chat);
        WebView page = chat.getView().findViewById(R.id.webview);
        // The shadow WebView records the URL last passed to loadUrl, so this checks that the page
        // was pointed at the chat channel.
        assertEquals(LocaleUtil.INSTANCE.getChatUrl(), shadowOf(page).getLastLoadedUrl());
        assertTrue(ChatConfig.INSTANCE.isChatted());
    }
}
