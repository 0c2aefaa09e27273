/*
 * Drives YoutubeActivity under Robolectric. openVideo, which ShareTest also calls, opens the list
 * screen, loads the app-start data, starts the player on an item of the "worship" list and waits
 * until the LoadingLayout reports everything hidden. The tests then check the title, description,
 * recommendations and cued video, the play/pause icon, the fullscreen button with back, rotation
 * driven by the accelerometer with auto-rotate on, and a tap reaching the controls on a landscape
 * tablet. StandIns are started before each test and stopped after it, once all screens are closed.
 */
package org.zalrivan.morningdew.read;

import org.zalrivan.morningdew.Program;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.zalrivan.morningdew.R;
import org.zalrivan.morningdew.api.model.Article;
import org.zalrivan.morningdew.app.AppStart;
import org.zalrivan.morningdew.find.YoutubeActivity;
import org.zalrivan.morningdew.view.LoadingLayout;

/**
 * A video opened from a list plays in the player screen with its description and recommended videos;
 * turning the phone (auto-rotate on) turns the player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWatchTest {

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
     * Package-private and static so ShareTest can reuse it; index counts from 0, so index 0 opens
     * the item whose title ends in "(video 1)".
     */
    static YoutubeActivity openVideo(int index) throws Exception {
        Activity list = Program.listScreen();
        // the program's start asks the server for the YouTube key before any list is shown
        AppStart.INSTANCE.refreshAppStart();
        Program.until(() -> AppStart.INSTANCE.getAppStartData().getValue() != null);
        Article item = Program.listItem("worship", index);
        YoutubeActivity.Companion.start(list, item);
        YoutubeActivity player = Program.next(list, YoutubeActivity.class);
        LoadingLayout loading = player.findViewById(R.id.loading_layout);
        // Returning before this point would hand tests a player whose details are not filled in
        // yet.
        Program.until(loading::isAllHidden);
        return player;
    }

    @Test
    public void videoFromAListShowsDetailsRecommendationsAndPlays() throws Exception {
        YoutubeActivity player = openVideo(0);
        Program.draw(player);

        String title = ((TextView) player.findViewById(R.id.tv_title)).getText().toString();
        // The actual title is the assertion message, so a failure shows what was shown.
        assertTrue(title, title.endsWith("(video 1)"));
        String description = ((TextView) player.findViewById(R.id.tv_video_desc)).getText().toString();
        assertTrue(description, description.startsWith("A short talk on"));
        RecyclerView recommend = player.findViewById(R.id.rv_recommend);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        // the list's adapter works out its rows on a background thread
        Program.until(() -> recommend.getAdapter().getItemCount() == 3);
        // Drawn again after the adapter fills so the new rows are bound before their texts are
        // read.
        Program.draw(player);
        List<String> shown = Program.texts(recommend);
        // Only one of the three rows has to carry a video title.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("(video ")));

        // the player has the video cued; play and pause show on the controls
        YouTubePlayerView view = player.findViewById(R.id.you_tube_player_view);
        // The player view must be cued with the opened article's own video id.
        assertEquals(player.getArticle().getVideoId(), view.getVideoId());
        ImageView playPause = player.findViewById(R.id.iv_play_pause);
        // getCreatedFromResId tells which drawable resource is shown: play at start, pause after
        // one click, play again after a second.
        assertEquals(R.drawable.ayp_ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(R.drawable.ayp_ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(R.drawable.ayp_ic_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fullscreenButtonTurnsThePhoneToLandscapeAndBackLeavesIt() throws Exception {
        YoutubeActivity player = openVideo(1);
        YouTubePlayerView view = player.findViewById(R.id.you_tube_player_view);

        player.findViewById(R.id.iv_fullscreen).performClick();
        Program.idle();
        assertTrue(view.isFullScreen());
        // Going full screen also requests landscape orientation from the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // back leaves full screen first, the screen stays open
        player.onBackPressed();
        Program.idle();
        assertTrue(!view.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // The first back press is used up by leaving full screen, so the activity is not
        // finishing.
        assertTrue(!player.isFinishing());
    }

    @Test
    public void turningThePhoneToLandscapeTurnsThePlayerToLandscape() throws Exception {
        // The device gets an accelerometer so the player has a sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(accelerometer);
        // Auto-rotate is switched on before openVideo, so the player sees it from its start.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "accelerometer_rotation", 1);
        YoutubeActivity player = openVideo(1);

        // gravity along the phone's length (upright), then across it: the sensor reads 0°, then 270°
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 0f}).build());
        // With gravity now along x, the phone reads as lying on its side.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, 0f}).build());
        Program.idle();
        assertTrue(((YouTubePlayerView) player.findViewById(R.id.you_tube_player_view)).isFullScreen());
        // The turn alone, with no button press, must put the player in full screen and landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    /** A tablet in landscape shows the player over the whole window, its controls over its bottom. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
    public void onATabletInLandscapeAFingerReachesThePlayersControls() throws Exception {
        YoutubeActivity player = openVideo(0);
        ImageView playPause = player.findViewById(R.id.iv_play_pause);
        // Unlike the phone test's performClick, the tap goes through Program.finger; the icon
        // turning to pause shows the control received it.
        Program.finger(playPause);
        assertEquals(R.drawable.ayp_ic_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }
}
