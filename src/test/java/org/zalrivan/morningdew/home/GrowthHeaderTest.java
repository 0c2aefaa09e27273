/*
 * Checks the Home tab's growth header against a LifeTree model that a test saves on the device
 * before launch. readYesterday stores a last date one DAY back, with 6 total days, 3 in a row and
 * stage 1. After launch, the header counts the new day and takes stage 2 from StandIns, which
 * opens the "tree grew" dialog. Storing the current time instead must leave the counts unchanged
 * and show no dialog. A long press on the header must not bring up the total-days field. header()
 * returns row 0 of the Home list once it has rows.
 */
package org.zalrivan.morningdew.home;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.AndroidStart;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.api.model.LifeTreeModel;
import org.zalrivan.morningdew.app.MainActivity;
import org.zalrivan.morningdew.home.utils.HeaderViewHelper;
import org.zalrivan.morningdew.user.lifeTree.LifeTree;

/** H6 and H7: the spiritual-growth header of the Home tab. */
@RunWith(RobolectricTestRunner.class)
public class GrowthHeaderTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private standin.StandIns standIns;

    @After
    public void stop() {
        Program.closeAll();
        if (standIns != null) {
            standIns.stop();
        }
    }

    /** The tree as stored on the device: last read yesterday, 6 days in all, 3 in a row, stage 1. */
    private static void readYesterday() throws Exception {
        // Called before LifeTree is used; the activity is launched only afterwards.
        AndroidStart.providers();
        LifeTreeModel model = LifeTree.Companion.getInstance().getModel();
        model.setLastDate(System.currentTimeMillis() - DAY);
        model.getLifeTree().setTotalDays(6);
        model.getLifeTree().setContinuousDays(3);
        model.getLifeTree().setStage(1);
        // Saves the edited model so the later launch reads it back.
        LifeTree.Companion.getInstance().saveModel();
    }

    private static View header(MainActivity main) throws Exception {
        HomeFragment home = Program.fragment(main, HomeFragment.class);
        RecyclerView list = home.requireView().findViewById(R.id.rv_list);
        Program.until(() -> Program.count(list) > 0);
        return Program.row(list, 0);
    }

    @Test
    public void aNewDayCountsAndTheTreeGrowsWithTheServersStage() throws Exception {
        standIns = standin.StandIns.start();
        readYesterday();
        MainActivity main = Program.launch();
        View header = header(main);
        // Waits until a dialog exists, because the assertions below read it.
        Program.until(() -> ShadowDialog.getLatestDialog() != null);

        List<String> shown = Program.texts(header);
        // 3 in a row plus today gives 4, and 6 total days plus today gives 7.
        assertTrue(shown.toString(), shown.contains("4 days in a row"));
        assertEquals(7, LifeTree.Companion.getInstance().getModel().getLifeTree().getTotalDays());
        assertEquals(2, LifeTree.Companion.getInstance().getModel().getLifeTree().getStage());

        // the server's stage 2 is a new stage: the "tree grew" dialog tells the days
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView responds = dialog.findViewById(R.id.tv_responds);
        assertEquals("You have read for 7 days. Your tree has grown!", responds.getText().toString());
        // the picture leaves room for the message, and a finger on the word closes the dialog
        Program.finger(dialog.findViewById(R.id.tv_view));
        // The height is read after the tap and must still be above zero, meaning the message view
        // was laid out with room.
        assertTrue(responds.getHeight() > 0);
        assertFalse(dialog.isShowing());
        // The tap also clears HeaderViewHelper's lifeTreePosFlag.
        assertFalse(HeaderViewHelper.Companion.getLifeTreePosFlag());
    }

    @Test
    public void sameDayCountsNothingAndShowsNoDialog() throws Exception {
        standIns = standin.StandIns.start();
        AndroidStart.providers();
        LifeTreeModel model = LifeTree.Companion.getInstance().getModel();
        // With today's date stored, the launch counts no new day, so the counts stay at 3 and 6.
        model.setLastDate(System.currentTimeMillis());
        model.getLifeTree().setTotalDays(6);
        model.getLifeTree().setContinuousDays(3);
        model.getLifeTree().setStage(1);
        LifeTree.Companion.getInstance().saveModel();
        MainActivity main = Program.launch();
        View header = header(main);
        Program.layout(header);

        assertTrue(Program.texts(header).toString(), Program.texts(header).contains("3 days in a row"));
        assertEquals(6, LifeTree.Companion.getInstance().getModel().getLifeTree().getTotalDays());
        // No dialog of any kind has been shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void editingGrowthDaysStaysOffAsAppSettingsGateIt() throws Exception {
        standIns = standin.StandIns.start();
        MainActivity main = Program.launch();
        View header = header(main);
        // AppSettings.isEnabled() is always true, so the long press has no edit dialog
        assertFalse(header.performLongClick());
        Program.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes either when there is no dialog or when the dialog lacks the total-days field.
        assertTrue(dialog == null || dialog.findViewById(R.id.et_total_days) == null);
    }
}
