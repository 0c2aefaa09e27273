package org.zalrivan.morningdew.home;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.plan.transition.SharedTransitionState;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.plan.PlanDetailActivity;

/** H5: a plan of the Home tab opens its detail with the shared-element transition. */
@RunWith(RobolectricTestRunner.class)
public class PlanFromHomeTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void aPlanOfTheHomeFeedOpensItsDetail() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        HomeFragment home = Program.fragment(main, HomeFragment.class);
        RecyclerView feed = home.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(feed) > 0);
        RecyclerView plans = Program.row(feed, 4).findViewById(R.id.rv_list);
        assertEquals(4, Program.count(plans));
        Program.row(plans, 1).performClick();
        Program.idle();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(PlanDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("currentPlanPosition", -1));
        List<?> planList = (List<?>) started.intent.getExtras().get("planList");
        assertEquals(4, planList.size());
        // the clicked plan's picture is the shared element
        assertEquals("plan002", SharedTransitionState.INSTANCE.getPlanId());
        // the plan row's place in the feed's data (the header comes on top of it), for the way back
        assertEquals(3, SharedTransitionState.INSTANCE.getSavedOffset());

        // coming back (RESULT_OK) scrolls the feed to the plan row again
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Program.idle();
    }
}
