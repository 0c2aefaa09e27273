package org.zalrivan.morningdew.more;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.user.lifeTree.LifeTree;

/**
 * The user-info page (a debug page): no screen of the app opens it and the manifest gives it no
 * intent filter, so only the app itself could start it by name; opened so, it shows the sign-in state
 * and the life-tree counters.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoPageTest {

    @After
    public void stop() {
        Program.closeAll();
    }

    @Test
    public void theUserInfoPageShowsSignInStateAndReadingDays() throws Exception {
        Program.signIn();
        LifeTree.Companion.getInstance().updateDays(12, 5, true);

        ShowUserInfoActivity page = Program.start(ShowUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowUserInfoActivity.class));
        String[] lines = ((TextView) page.findViewById(R.id.tv_user_info)).getText().toString().split("\n");
        assertEquals("状态是否在线：true", lines[0]);
        assertEquals("连续天数：5", lines[1]);
        assertEquals("总天数：12", lines[2]);
    }
}
