/*
 * Opens an article from the life list with openReader, which waits for the body and reports the
 * page finished, and then works the ReadSettingDialog. Each control is judged by what the reader
 * does: the last JavaScript evaluated in the WebView, the title's line spacing, the toolbar colour
 * and the window brightness. A second reader opened afterwards shows that the choices were kept
 * across activities. drag() acts out a touch on a SeekBar, and readerBackground() reads the colour
 * that a reader theme sets.
 */
package org.zalrivan.morningdew.read;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.home.ArticleDetailActivity;
import org.zalrivan.morningdew.home.readsetting.ReadSettingDialog;

/** The reader's settings sheet changes font size, line spacing, theme and brightness, keeps them and applies them. */
@RunWith(RobolectricTestRunner.class)
public class ReadSettingsTest {

    private standin.StandIns standIns;

    @Before
    public void server() {
        standIns = standin.StandIns.start();
    }

    @After
    public void stop() {
        Program.closeAll();
        standIns.stop();
    }

    /**
     * index picks a row of the life list, so openReader(0) and openReader(1) open two different
     * articles; the page is reported finished before returning, so settings act on a finished
     * page.
     */
    private ArticleDetailActivity openReader(int index) throws Exception {
        Activity list = Program.listScreen();
        ArticleDetailActivity.Companion.start(list, Program.listItem("life", index));
        ArticleDetailActivity reader = Program.next(list, ArticleDetailActivity.class);
        WebView page = reader.findViewById(R.id.wv_content);
        Program.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        Program.pageFinished(page);
        return reader;
    }

    @Test
    public void settingsSheetRestylesThePageAndKeepsTheChoices() throws Exception {
        ArticleDetailActivity reader = openReader(0);
        WebView page = reader.findViewById(R.id.wv_content);

        reader.findViewById(R.id.iv_read_setting).performClick();
        Program.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ReadSettingDialog);
        assertTrue(sheet.isShowing());

        // font size: the bar is dragged two steps up from where it stands, then let go
        SeekBar fontSize = sheet.findViewById(R.id.sb_font_size);
        // Two steps above the current progress, with each step 2 points over a base of 16: from
        // progress 2 the bar goes to 4 and the size is 4 * 2 + 16 = 24, sent as '24.0' because
        // size is cast to float, while the second argument stays '16.0'.
        int size = (fontSize.getProgress() + 2) * 2 + 16;
        drag(fontSize, fontSize.getProgress() + 2);
        assertEquals("javascript:changFontSize('" + (float) size + "', '16.0');", shadowOf(page).getLastEvaluatedJavascript());

        // line spacing: the widest of the three
        sheet.findViewById(R.id.iv_line_spacing_big).performClick();
        // The script is read after Program.pass(200), as drag() also does, rather than straight
        // after the click.
        Program.pass(200);
        assertEquals("javascript:changeLineSpacing('2.0');", shadowOf(page).getLastEvaluatedJavascript());
        // The big spacing is 2.0 in the page script but 1.5 on the native title; a delta of 0f
        // demands an exact match.
        assertEquals(1.5f, ((TextView) reader.findViewById(R.id.tv_title)).getLineSpacingMultiplier(), 0f);

        // theme colour: the dark one restyles the screen
        sheet.findViewById(R.id.iv_theme3).performClick();
        Program.idle();
        // The expected colour is resolved from Theme_Reader_Dark, not written as a number, so it
        // follows that theme.
        int dark = readerBackground(reader, R.style.Theme_Reader_Dark);
        assertEquals(dark, ((ColorDrawable) ((Toolbar) reader.findViewById(R.id.tool_bar)).getBackground()).getColor());

        // brightness
        SeekBar brightness = sheet.findViewById(R.id.sb_brightness);
        drag(brightness, 40);
        // Progress 40 gives a window brightness of 40 / 255, about 0.157; the delta of 0.001
        // allows for float rounding.
        assertEquals(40 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        // they are kept: the next article opens with them
        sheet.dismiss();
        // A new reader for another article, opened after the sheet is dismissed; brightness, theme
        // and spacing must come back without the sheet being touched.
        ArticleDetailActivity next = openReader(1);
        assertEquals(40 / 255f, next.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(dark, ((ColorDrawable) ((Toolbar) next.findViewById(R.id.tool_bar)).getBackground()).getColor());
        assertEquals(1.5f, ((TextView) next.findViewById(R.id.tv_title)).getLineSpacingMultiplier(), 0f);
    }

    /** Night chosen in the sheet: the next article's recommended rows take the night title colour. */
    @Test
    public void atNightTheRecommendedRowTitlesTakeTheNightColour() throws Exception {
        ArticleDetailActivity reader = openReader(0);
        reader.findViewById(R.id.iv_read_setting).performClick();
        Program.idle();
        // iv_theme4 is the night choice, going by the test name, and it is tapped before the next
        // article is opened.
        Program.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_theme4));

        ArticleDetailActivity next = openReader(1);
        Program.draw(next);
        RecyclerView recommend = next.findViewById(R.id.rv_recommend);
        TextView title = Program.row(recommend, 0).findViewById(R.id.tv_title);
        // The expected colour is resolved through the new reader's context, so it is the colour
        // that resource has there.
        assertEquals(ContextCompat.getColor(next, R.color.colorItemTitle), title.getCurrentTextColor());
    }

    /**
     * Calls the bar's listener in the order a finger would (start tracking, set the progress,
     * stop), so code hooked to onStopTrackingTouch runs as well as code reacting to the change.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        Program.pass(200);
    }

    /**
     * Resolves readerBackgroundColor in the given style laid over the context; with resolveRefs
     * true a reference is followed, so value.data holds the colour itself.
     */
    private static int readerBackground(Context context, int style) {
        TypedValue value = new TypedValue();
        new ContextThemeWrapper(context, style).getTheme().resolveAttribute(R.attr.readerBackgroundColor, value, true);
        return value.data;
    }
}
