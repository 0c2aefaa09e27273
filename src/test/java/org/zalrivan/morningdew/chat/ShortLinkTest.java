/*
 * Sends MainActivity VIEW intents for short links and checks whether a PlanDetailActivity gets
 * started. StandIns' links object counts the redirect requests and sets the package its redirect
 * names. The success test resolves a link to plan002 and compares the parcelled Plan with
 * StandInData's second plan. The other test sends an unknown plan, a link naming another package,
 * and a link while the server is stopped, and after each confirms no plan screen opened. Polling
 * with Program.until and fixed waits with Program.pass let the asynchronous resolution finish
 * before the started activities are read.
 */
package org.zalrivan.morningdew.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.zalrivan.morningdew.Program;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.plan.PlanDetailActivity;

/** A short link, which Dynamic Links cannot read, is resolved through its redirect and opens what it points to. */
@RunWith(RobolectricTestRunner.class)
public class ShortLinkTest {

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    @Test
    public void aShortPlanLinkOpensThePlan() throws Exception {
        standIns = standin.StandIns.start();
        Program.freshInstall();
        // the link a shared plan carries (the server's dynamicLink), tapped in another app
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.app-one.example/plan?planId=plan002"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Android hands it to the activity whose filter takes the link's host
        assertEquals(MainActivity.class.getName(),
                Program.providers().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        MainActivity main = Program.start(MainActivity.class, tap);
        // A one-slot array lets the lambda below record the intent it finds, since a lambda may
        // only capture effectively final locals.
        Intent[] plan = new Intent[1];
        Program.until(() -> {
            // Each poll drains every started intent and keeps any that targets PlanDetailActivity;
            // intents without a component are skipped.
            for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
                if (next.getComponent() != null && PlanDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                    plan[0] = next;
                }
            }
            return plan[0] != null;
        });
        // Exactly one redirect request was made.
        assertEquals(1, standIns.getLinks().getRequestCount());
        org.zalrivan.morningdew.api.model.Plan opened = plan[0].getParcelableExtra("singlePlan");
        assertEquals("plan002", opened.getId());
        // The test expects index 1 of StandInData's plans to be plan002.
        assertEquals(standin.StandInData.INSTANCE.getPlans().get(1).getTitle(), opened.getTitle());
        assertEquals(standin.StandInData.INSTANCE.getPlans().get(1).getDays().size(), opened.getPlanDays());
    }

    /** Every activity the screen started since the last look, by class name. */
    private static java.util.List<String> started(MainActivity main) {
        // Draining empties the shadow's queue, so each call sees only the activities started since
        // the previous call.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            // Intents without an explicit component are listed by toString, so they still show up
            // in the result.
            names.add(next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void unknownLinksLinksForAnotherAppAndAnUnreachableServerOpenNothing() throws Exception {
        standIns = standin.StandIns.start();
        Program.freshInstall();
        ActivityController<MainActivity> controller = Program.open(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.app-one.example/plan?planId=no-such-plan")));
        MainActivity main = controller.get();
        // Waits for the redirect request, then Program.pass(500) gives the app time to act on the
        // answer before the test checks that nothing opened.
        Program.until(() -> standIns.getLinks().getRequestCount() == 1);
        Program.pass(500);
        assertFalse(started(main).contains(PlanDetailActivity.class.getName()));

        // a link whose redirect names another app's package
        standIns.getLinks().setAppPackage("org.example.other");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.app-two.example/plan?planId=plan002")));
        // The request count is cumulative, so 2 means the second link's request has arrived.
        Program.until(() -> standIns.getLinks().getRequestCount() == 2);
        Program.pass(500);
        assertFalse(started(main).contains(PlanDetailActivity.class.getName()));

        // the short-link host cannot be reached
        standIns.stop();
        // Cleared so that @After does not stop StandIns a second time.
        standIns = null;
        Program.serverDown();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.app-one.example/plan?planId=plan002")));
        // With no request to poll for, the test sleeps and then passes time before checking.
        Thread.sleep(1000);
        Program.pass(500);
        assertFalse(started(main).contains(PlanDetailActivity.class.getName()));
    }
}
