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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.livechat.PlatformPrivacyPrefs;
import org.zalrivan.morningdew.more.MoreFragment;

/** C2: when the server names another chat platform, the chat entry opens its link, after the user consents once. */
@RunWith(RobolectricTestRunner.class)
public class OtherPlatformChatTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void theChatEntryOpensTheOtherPlatformAfterConsent() throws Exception {
        standIns = standin.StandIns.start();
        String url = "https://line.example/ti/p/morning-dew";
        Map<String, Object> line = new HashMap<>();
        line.put("icon", "");
        line.put("colour", "#ff06C755");
        line.put("textColour", "0");
        line.put("description", "Talk to us on LINE");
        line.put("platform", "line");
        line.put("url", url);
        standIns.getApi().setChatHome(line);
        // an app that opens such links is installed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("jp.line.example", "Open"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("jp.line.example", "Open"), filter);

        Program.freshInstall();
        MainActivity main = Program.launch();
        MoreFragment more = Program.tab(main, R.id.item_my, MoreFragment.class);
        TextView label = more.requireView().findViewById(R.id.tv_more_live_chat);
        Program.until(() -> "Talk to us on LINE".equals(label.getText().toString()));
        assertFalse(PlatformPrivacyPrefs.INSTANCE.isEnabled("line"));
        shadowOf(main).clearNextStartedActivities();

        Program.tap(more.requireView().findViewById(R.id.rl_more_live_chat));
        // nothing opens before the user agrees to the platform's privacy terms
        assertNull(shadowOf(main).getNextStartedActivity());
        MaterialDialog consent = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getActionButton(DialogAction.POSITIVE).performClick();
        Program.idle();
        assertTrue(PlatformPrivacyPrefs.INSTANCE.isEnabled("line"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(url), opened.getData());

        // once agreed, the entry opens the platform straight away
        Program.tap(more.requireView().findViewById(R.id.rl_more_live_chat));
        assertEquals(consent, ShadowDialog.getLatestDialog());
        assertEquals(Uri.parse(url), shadowOf(main).getNextStartedActivity().getData());
    }
}
