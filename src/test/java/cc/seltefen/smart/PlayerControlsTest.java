/*
 * Tests the native player's controls: quality and link choice through QualityDialog, track dialogs
 * for video, audio and subtitles, D-pad seeking, long-press zoom and the aspect button. Each test
 * opens PlayerActivity through openPlayer with either a movie payload or a simple link payload.
 * Hand-built Tracks are fed to playerListener so the dialogs have tracks to list. Only the
 * seek-and-zoom test plays real media, a generated wav file served by the backend.
 */
package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.externalplayer.QualityDialog;
import cc.seltefen.smart.ui.MainActivity;
import cc.seltefen.smart.ui.PlayerActivity;

import com.google.common.collect.ImmutableList;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7, 8 and 9: quality and link choice, track dialogs, keys, aspect and zoom. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest extends AppTestBase {
    /**
     * Movie payload with a 360 and a 720 link; 720 is both the current link and the default
     * quality, so the player starts at qualityIndex 1. The URLs have no scheme, and the assertions
     * expect the player to use them as http.
     */
    private static final String MOVIE = "{\"playlist\":[],\"video\":{\"name\":\"Дорога домой\",\"time\":0,\"poster_path\":\"//p\"},"
            + "\"links\":[{\"quality_id\":360,\"url\":\"//127.0.0.1:9/360.mp4\"},{\"quality_id\":720,\"url\":\"//127.0.0.1:9/720.mp4\"}],"
            + "\"link\":{\"quality_id\":720,\"url\":\"//127.0.0.1:9/720.mp4\"},"
            + "\"options\":{\"video_id\":101,\"cdn\":\"test\",\"voice\":1,\"is_series\":false,\"time\":0},"
            + "\"qualities\":[{\"id\":360,\"name\":\"360p\"},{\"id\":720,\"name\":\"720p\"}],\"default_quality\":{\"id\":720,\"name\":\"720p\"}}";

    /**
     * Builds one track group of formats of the given MIME type, each 720 high and labelled t0, t1
     * and so on. The zeroed int array and false booleans give each format a support value of 0 and
     * leave none selected.
     */
    private static Tracks.Group group(String mime, int formats) {
        Format[] list = new Format[formats];
        for (int i = 0; i < formats; i++) {
            list[i] = new Format.Builder().setId(mime + i).setSampleMimeType(mime).setHeight(720).setLabel("t" + i).build();
        }
        return new Tracks.Group(new TrackGroup(list), false, new int[formats], new boolean[formats]);
    }

    /**
     * The dialog's RecyclerView has no real layout in tests, so it is measured and laid out at 500
     * by 1000 before the row's view holder can be found and clicked.
     */
    private static void choose(PlayerActivity player, int row) {
        QualityDialog dialog = (QualityDialog) player.getSupportFragmentManager().findFragmentByTag("Quality");
        RecyclerView list = dialog.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void choosingAQualitySwitchesTheLinkAndKeepsThePosition() {
        PlayerActivity player = openPlayer(startMain(), MOVIE, false);
        assertEquals(1, player.qualityIndex);
        // Seeking to 5000 first lets the test show that the switch keeps the position.
        player.player.seekTo(5000);
        player.playerListener.onTracksChanged(new Tracks(ImmutableList.of(group(MimeTypes.VIDEO_H264, 1))));
        player.settingsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the 360 link. The player must move to its http URL at the same 5000 ms and set
        // qualityIndex to 0.
        choose(player, 0);
        assertEquals("http://127.0.0.1:9/360.mp4", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(5000, player.player.getCurrentPosition());
        assertEquals(0, player.qualityIndex);
    }

    @Test
    public void choosingALinkSwitchesTheCurrentLabel() {
        // This payload maps labels to URLs with "720" as current; row 0 is expected to be the 480
        // link.
        PlayerActivity player = openPlayer(startMain(), "{\"title\":\"Клип\",\"current\":\"720\",\"links\":{\"480\":\"http://127.0.0.1:9/a.mp4\",\"720\":\"http://127.0.0.1:9/b.mp4\"}}", true);
        player.playerListener.onTracksChanged(new Tracks(ImmutableList.of(group(MimeTypes.VIDEO_H264, 1))));
        player.settingsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(player, 0);
        assertEquals("480", player.simpleInfo.getCurrent());
        assertEquals("http://127.0.0.1:9/a.mp4", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void trackButtonsOpenTitledDialogsAndNoneWithoutAPlayer() {
        // Removing the 360 link leaves a single link. Each button's dialog title is read from the
        // latest dialog's alert title.
        String single = MOVIE.replace("{\"quality_id\":360,\"url\":\"//127.0.0.1:9/360.mp4\"},", "");
        PlayerActivity player = openPlayer(startMain(), single, false);
        player.playerListener.onTracksChanged(new Tracks(ImmutableList.of(group(MimeTypes.VIDEO_H264, 2),
                group(MimeTypes.AUDIO_AAC, 1), group(MimeTypes.AUDIO_AAC, 1), group(MimeTypes.TEXT_VTT, 1))));
        player.subtitleButton.performClick();
        assertEquals("Субтитры", dialogTitle());
        player.audioTrackButton.performClick();
        assertEquals("Аудио", dialogTitle());
        player.settingsButton.performClick();
        assertEquals("Видео", dialogTitle());

        // An activity taken only through create() must give no dialog for track type 1,
        // C.TRACK_TYPE_AUDIO.
        Intent intent = new Intent(player.getIntent());
        PlayerActivity created = Robolectric.buildActivity(PlayerActivity.class, intent).create().get();
        assertNull(created.createTrackDialog(1));
    }

    @Test
    public void keysSeekAndLongPressZoomsInOnePercentSteps() throws Exception {
        // A 70-second file leaves room for 30-second jumps in both directions: 35000 − 30000 =
        // 5000, then back to 35000.
        wav("long.wav", 70);
        PlayerActivity player = openPlayer(startMain(), MOVIE.replace("//127.0.0.1:9/720.mp4", backend.baseUrl().substring(5) + "long.wav"), false);
        waitFor(() -> player.player.getPlaybackState() >= Player.STATE_READY);
        player.player.pause();
        player.player.seekTo(35000);
        PlayerView view = player.getBinding().playerView;
        // The D-pad keys are sent with the controller hidden.
        view.hideController();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(5000, player.player.getCurrentPosition());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(35000, player.player.getCurrentPosition());

        TextView message = player.findViewById(androidx.media3.ui.R.id.exo_error_message);
        // A long press on the aspect button enters zoom, where each DPAD_UP adds one percent.
        // Three presses give 103% and a scale of 1.03, and the level is shown in the error message
        // view.
        player.findViewById(R.id.exo_aspect).performLongClick();
        for (int i = 0; i < 3; i++) {
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        }
        assertEquals("103%", message.getText().toString());
        assertEquals(1.03f, view.getScaleX(), 0.001f);
        // Each DPAD_CENTER key-up toggles controllerHiddenForZoom, first on and then off.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(player.controllerHiddenForZoom);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(player.controllerHiddenForZoom);

        // A NaN scale must make adjustZoom throw IllegalArgumentException.
        player.zoomScale = Float.NaN;
        assertThrows(IllegalArgumentException.class, () -> player.adjustZoom(true));
    }

    @Test
    public void aspectButtonTogglesFitAndFillWithALabel() {
        PlayerActivity player = openPlayer(startMain(), MOVIE, false);
        PlayerView view = player.getBinding().playerView;
        TextView message = player.findViewById(androidx.media3.ui.R.id.exo_error_message);
        // The first click sets resize mode 4, RESIZE_MODE_ZOOM, and shows its label; the second
        // click returns to 0, RESIZE_MODE_FIT.
        player.findViewById(R.id.exo_aspect).performClick();
        assertEquals(4, view.getResizeMode());
        assertEquals("Заполнить", message.getText().toString());
        player.findViewById(R.id.exo_aspect).performClick();
        assertEquals(0, view.getResizeMode());
        assertEquals("Вместить", message.getText().toString());
        // After one second the label must no longer be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("Вместить".equals(message.getText().toString()) && message.getVisibility() == android.view.View.VISIBLE);
    }
}
