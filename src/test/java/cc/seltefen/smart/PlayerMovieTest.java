/*
 * Tests a movie from the page's playNative call through PlayerActivity. It checks the title, media
 * item and subtitles, the continue-or-restart dialog for a saved time, the result sent back to
 * MainActivity, and the analytics reports the backend receives under a token. The movie payload is
 * built from a link and a start time in seconds. Tests that need real playback serve generated wav
 * files from the backend and wait on the player's state. They also check the error text on the
 * player view, that nothing is reported without a duration, and that a torrent series reports
 * nothing.
 */
package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import app.externalplayer.CountdownDialog;
import cc.seltefen.smart.ui.MainActivity;
import cc.seltefen.smart.ui.PlayerActivity;
import prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4, 10 and 11: a movie through playNative, its result and its analytics. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMovieTest extends AppTestBase {
    /**
     * Builds a one-quality movie with voice 7, where video.time and options.time both equal time.
     * Of its three subtitle entries the last has no link, and the first test expects only two
     * subtitle tracks, with the forced one flagged.
     */
    private String movie(String link, long time) {
        return "{\"playlist\":[],\"video\":{\"name\":\"Дорога домой\",\"time\":" + time + ",\"poster_path\":\"//p.jpg\"},"
                + "\"subtitles\":[{\"label\":\"Русские\",\"link\":\"//127.0.0.1/ru.vtt\"},{\"is_force\":true,\"label\":\"Надписи\",\"link\":\"//127.0.0.1/f.vtt\"},{\"label\":\"none\"}],"
                + "\"links\":[{\"quality_id\":1,\"url\":\"" + link + "\"}],\"link\":{\"quality_id\":1,\"url\":\"" + link + "\"},"
                + "\"options\":{\"video_id\":101,\"cdn\":\"test\",\"voice\":7,\"is_series\":false,\"time\":" + time + "},"
                + "\"qualities\":[{\"id\":1,\"name\":\"720p\"}],\"default_quality\":{\"id\":1,\"name\":\"720p\"}}";
    }

    @Test
    public void movieAsksToContinueAndBothAnswersSetThePlayer() {
        MainActivity main = startMain();
        PlayerActivity player = openPlayer(main, movie("//127.0.0.1/m/movie.m3u8", 90), false);
        assertEquals("Дорога домой", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());
        MediaItem item = player.player.getCurrentMediaItem();
        assertEquals("http://127.0.0.1/m/movie.m3u8", item.localConfiguration.uri.toString());
        // The m3u8 link must be given the HLS MIME type.
        assertEquals("application/x-mpegURL", item.localConfiguration.mimeType);
        assertEquals(2, item.localConfiguration.subtitleConfigurations.size());
        assertEquals("text/vtt", item.localConfiguration.subtitleConfigurations.get(0).mimeType);
        // selectionFlags 1 is C.SELECTION_FLAG_DEFAULT, which must be set on the is_force
        // subtitle.
        assertEquals(1, item.localConfiguration.subtitleConfigurations.get(1).selectionFlags);

        CountdownDialog dialog = (CountdownDialog) player.getSupportFragmentManager().findFragmentByTag("continue");
        assertNotNull(dialog);
        TextView message = dialog.getView().findViewById(R.id.cd_message);
        // A saved time of 90 seconds must be shown as 01:30, and playback is held paused until the
        // user answers.
        assertTrue(message.getText().toString(), message.getText().toString().contains("01:30"));
        assertTrue(!player.player.getPlayWhenReady());
        // Continue resumes at 90 × 1000 = 90000 ms; Start, on a second player, must begin at 0.
        dialog.continueButton.performClick();
        assertTrue(player.player.getPlayWhenReady());
        assertEquals(90000, player.player.getCurrentPosition());

        PlayerActivity again = openPlayer(main, movie("//127.0.0.1/m/movie.m3u8", 90), false);
        CountdownDialog second = (CountdownDialog) again.getSupportFragmentManager().findFragmentByTag("continue");
        second.startButton.performClick();
        assertTrue(again.player.getPlayWhenReady());
        assertEquals(0, again.player.getCurrentPosition());
    }

    @Test
    public void finishingMidwayReportsProgressToTheBackendAndThePage() throws Exception {
        wav("movie.wav", 6);
        MainActivity main = startMain();
        AppPrefs.getPrefs().edit().putString("token", "p1").commit();
        // playNative goes through MainActivity, which starts PlayerActivity for result. The test
        // captures that intent and builds the player from it, so the player's result can be fed
        // back to MainActivity.
        main.jsApi.playNative(movie(backend.baseUrl().substring(5) + "movie.wav", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, request).setup().get();
        waitFor(() -> player.player.getPlaybackState() >= Player.STATE_READY);
        waitFor(() -> player.findViewById(R.id.video_view).getKeepScreenOn() || player.getBinding().root.getKeepScreenOn());
        player.player.pause();
        // Pausing at 2 s makes the result position 2000 of a 6000 ms file.
        player.player.seekTo(2000);
        waitFor(() -> player.player.getPlaybackState() == Player.STATE_READY && !player.player.isLoading());
        // The start report gives the duration in seconds (6) and includes the cdn.
        waitFor(() -> backend.reports("p1").stream().anyMatch(r -> r.get("event").getAsString().equals("start")
                && r.get("duration").getAsInt() == 6 && r.get("cdn").getAsString().equals("test")));

        // Finishing midway must set RESULT_OK with position and duration in milliseconds.
        player.finish();
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(2000, result.getIntExtra("position", 0));
        assertEquals(6000, result.getIntExtra("duration", 0));

        // Feeding the result to MainActivity must produce a timeout report with stop_time 2 and
        // voice 7, plus a page call with 2 and 6 given in seconds.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        waitFor(() -> backend.reports("p1").stream().anyMatch(r -> r.get("event").getAsString().equals("timeout")
                && r.get("stop_time").getAsInt() == 2 && r.get("voice").getAsInt() == 7));
        waitFor(() -> "window.androidSaveProgress(2, 6, null, null, \"timeout\")".equals(
                shadowOf(main.getBinding().webView).getLastEvaluatedJavascript()));
    }

    @Test
    public void anErrorShowsOnTheViewClearsAfterFiveSecondsAndNothingIsReportedWithoutDuration() throws Exception {
        MainActivity main = startMain();
        AppPrefs.getPrefs().edit().putString("token", "e1").commit();
        // none.mp4 is not served, so the player fails with a bad HTTP status. The view first shows
        // the error code name and a message joined by " : ".
        PlayerActivity player = openPlayer(main, movie(backend.baseUrl().substring(5) + "none.mp4", 0), false);
        TextView error = player.findViewById(androidx.media3.ui.R.id.exo_error_message);
        waitFor(() -> player.player.getPlayerError() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = error.getText().toString();
        assertTrue(shown, shown.startsWith("ERROR_CODE_IO_BAD_HTTP_STATUS") && shown.contains(" : "));
        // Five seconds later the view falls back to the provider's text. The sleep then gives any
        // report time to arrive, and none may, since no duration was ever known.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The custom message is cleared; the view falls back to PlayerErrorMessageProvider's text.
        assertEquals(new errors.PlayerErrorMessageProvider(player).getErrorMessage(player.player.getPlayerError()).second,
                error.getText().toString());
        Thread.sleep(300);
        assertTrue(backend.reports("e1").isEmpty());
    }

    @Test
    public void aTorrentIsNotReportedAndPlaybackAtTheEndSetsNoResult() throws Exception {
        wav("short.wav", 1);
        MainActivity main = startMain();
        AppPrefs.getPrefs().edit().putString("token", "t1").commit();
        String link = backend.baseUrl().substring(5) + "short.wav";
        // Series payload with its last flag set, a torrent per the test name. The host is the link
        // minus the leading // and the 10 characters of "/short.wav", and the episode 2 path is
        // swapped for the wav file.
        PlayerActivity torrent = openPlayer(main, PlayerSeriesTest.series(link.substring(2, link.length() - 10), "test", 1, 720, true)
                .replace("/102/1/720/e2.m3u8", "/short.wav"), false);
        waitFor(() -> torrent.player.getPlaybackState() == Player.STATE_ENDED);
        torrent.finish();
        // Playback that reached the end must finish with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(torrent).getResultCode());

        PlayerActivity movie = openPlayer(main, movie(link, 0), false);
        waitFor(() -> movie.player.getPlaybackState() == Player.STATE_ENDED);
        // The movie's end report arrives, and every report under t1 has video_id 101, so the
        // torrent that played first sent none.
        waitFor(() -> backend.reports("t1").stream().anyMatch(r -> r.get("event").getAsString().equals("end")));
        assertTrue(backend.reports("t1").stream().allMatch(r -> r.get("video_id").getAsInt() == 101));
        movie.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(movie).getResultCode());
    }
}
