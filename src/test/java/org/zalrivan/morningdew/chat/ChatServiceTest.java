package org.zalrivan.morningdew.chat;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorsavan.livechat.ChatConfig;
import org.lorsavan.livechat.ChatWebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.livechat.ChatService;

/** The background chat listener: a message from the chat page gives a notification and counts unread. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    /**
     * Scans only the decor view's direct children. It returns null when no ChatWebView is among
     * them, which the check after the service is destroyed relies on.
     */
    private static ChatWebView chatView(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ChatWebView) {
                return (ChatWebView) child;
            }
        }
        return null;
    }

    @Test
    public void aChatMessageFromThePageNotifiesAndCountsUnread() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launchController().get();
        ChatConfig config = ChatConfig.INSTANCE;
        config.setChatted(true);
        // ChatConfig is a process-wide object: start from no tracked notification, as a fresh install
        config.clearNotifications();
        // The unread number may carry over from earlier tests in the same process, so the check
        // further down is relative to this value.
        int before = config.getNumber();

        // startCommand(0, 1) passes flags 0 and start id 1, the way the system starts a service
        // the first time.
        ServiceController<ChatService> service = Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        Program.idle();
        ChatWebView view = chatView(main);
        assertNotNull("the hidden chat page sits in the main window", view);

        WebView web = view.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // the page's script reports an agent message by navigating to chat://<text>
        client.shouldOverrideUrlLoading(web, "chat://Hello%20there");
        Program.idle();

        // One agent message raises the unread number by exactly one.
        assertEquals(before + 1, config.getNumber());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        // The notifications were cleared at the start, so exactly one is expected.
        assertEquals(1, shadow.size());
        Notification n = shadow.getAllNotifications().get(0);
        assertEquals("livechat_channel_id", n.getChannelId());
        assertEquals("Hello%20there", n.extras.getString(Notification.EXTRA_TEXT));
        // The shadow PendingIntent returns the Intent it wraps, so the tap target and its type
        // extra can be checked.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("chatService", tap.getStringExtra("type"));

        service.destroy();
        // Destroying the service takes the hidden chat page out of the main window again.
        assertNull(chatView(main));
    }

    @Test
    public void dismissingAChatNotificationForgetsItsIdAndLowersTheUnreadCount() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launchController().get();
        ChatConfig config = ChatConfig.INSTANCE;
        config.setChatted(true);
        // ChatConfig is a process-wide object: start from no tracked notification, as a fresh install
        config.clearNotifications();
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        Program.idle();
        WebView web = chatView(main).getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "chat://first");
        Program.idle();
        // The unread number after one message; the dismissal must lower it by one.
        int count = config.getNumber();
        // One message tracks one notification id.
        assertEquals(1, config.getNotifyIdCount());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);

        // the user swipes the notification away: Android sends its delete intent
        n.deleteIntent.send();
        Program.idle();

        assertEquals(0, config.getNotifyIdCount());
        // Dismissal forgets the id and lowers the unread number by exactly one, for example from 1
        // to 0.
        assertEquals(count - 1, config.getNumber());
    }

    @Test
    public void theSameMessageWithinThreeSecondsNotifiesOnceButCountsTwice() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launchController().get();
        ChatConfig config = ChatConfig.INSTANCE;
        config.setChatted(true);
        // ChatConfig is a process-wide object: start from no tracked notification, as a fresh install
        config.clearNotifications();
        // Read after clearing the notifications, so any unread number left from earlier tests is
        // the baseline.
        int before = config.getNumber();
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        Program.idle();
        WebView web = chatView(main).getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Two identical messages are sent back to back, well within the three-second window.
        client.shouldOverrideUrlLoading(web, "chat://same");
        client.shouldOverrideUrlLoading(web, "chat://same");
        Program.idle();

        // Both copies count as unread (before + 2), even though only one is shown.
        assertEquals(before + 2, config.getNumber());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The repeat inside the window is not notified a second time.
        assertEquals(1, shadowOf(manager).size());
    }
}
