package org.zalrivan.morningdew.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.livechat.PlatformPrivacyPrefs;
import org.zalrivan.morningdew.more.MoreFragment;

/** When the server names another chat platform, the chat entry opens its link, after the user consents once. */
@RunWith(RobolectricTestRunner.class)
public class OtherPlatformChatTest {

    /**
     * Set by lineIsTheChatPlatform, so each test must call that helper first; stop() skips a null
     * value.
     */
    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    /**
     * The link the server gives for the platform; the started VIEW intent must carry it as its
     * data.
     */
    private static final String URL = "https://line.example/ti/p/morning-dew";

    /** The server names LINE as the chat platform. */
    private void lineIsTheChatPlatform() {
        standIns = standin.StandIns.start();
        Map<String, Object> line = new HashMap<>();
        line.put("icon", "");
        line.put("colour", "#ff06C755");
        line.put("textColour", "0");
        line.put("description", "Talk to us on LINE");
        line.put("platform", "line");
        line.put("url", URL);
        standIns.getApi().setChatHome(line);
    }

    /** A fresh install; the consent store is a process-wide object that outlives a test's app: it starts with none. */
    private static void freshInstall() throws Exception {
        Program.freshInstall();
        // Consent for "line" is switched off so that every test sees the consent dialog on its
        // first tap.
        PlatformPrivacyPrefs.INSTANCE.setEnabled("line", false, false);
    }

    /** An app that opens such links is installed. */
    private static void appForTheLinkInstalled() {
        // VIEW with the DEFAULT category and the https scheme lets an implicit VIEW intent for URL
        // resolve to the installed component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        Program.installed(new ComponentName("jp.line.example", "Open"), filter);
    }

    /** The More tab, once the chat entry shows the server's platform. */
    private static MoreFragment more(MainActivity main) throws Exception {
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        TextView label = more.requireView().findViewById(R.id.tv_more_live_chat);
        // The label changing to the server's description shows that the chat home setup has
        // reached the More tab.
        Program.until(() -> "Talk to us on LINE".equals(label.getText().toString()));
        return more;
    }

    @Test
    public void theChatEntryOpensTheOtherPlatformAfterConsent() throws Exception {
        lineIsTheChatPlatform();
        appForTheLinkInstalled();
        freshInstall();
        MainActivity main = Program.launch();
        MoreFragment more = more(main);
        assertFalse(PlatformPrivacyPrefs.INSTANCE.isEnabled("line"));
        // Clears the activities started during launch, so that only the chat entry's starts are
        // recorded.
        shadowOf(main).clearNextStartedActivities();

        Program.tap(more.requireView().findViewById(R.id.rl_more_live_chat));
        // nothing opens before the user agrees to the platform's privacy terms
        assertNull(shadowOf(main).getNextStartedActivity());
        // The consent prompt is the dialog shown most recently.
        MaterialDialog consent = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getActionButton(DialogAction.POSITIVE).performClick();
        Program.idle();
        assertTrue(PlatformPrivacyPrefs.INSTANCE.isEnabled("line"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(URL), opened.getData());

        // once agreed, the entry opens the platform straight away
        Program.tap(more.requireView().findViewById(R.id.rl_more_live_chat));
        // The latest dialog is still the first consent dialog, so the second tap showed no new
        // prompt.
        assertEquals(consent, ShadowDialog.getLatestDialog());
        assertEquals(Uri.parse(URL), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void declinedConsentOrNoAppForTheLinkOpensNothing() throws Exception {
        lineIsTheChatPlatform();
        freshInstall();
        MainActivity main = Program.launch();
        MoreFragment more = more(main);
        shadowOf(main).clearNextStartedActivities();

        Program.tap(more.requireView().findViewById(R.id.rl_more_live_chat));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Program.idle();
        // Declining leaves consent off and starts nothing.
        assertFalse(PlatformPrivacyPrefs.INSTANCE.isEnabled("line"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // agreed, but no installed app opens the link
        Program.tap(more.requireView().findViewById(R.id.rl_more_live_chat));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Program.idle();
        assertTrue(PlatformPrivacyPrefs.INSTANCE.isEnabled("line"));
        // Consent is on, yet no installed component handles the link, so nothing starts and the
        // failure toast is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.failed_to_open_link), ShadowToast.getTextOfLatestToast());
    }
}
