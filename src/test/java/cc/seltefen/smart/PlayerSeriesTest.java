package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.MediaItem;

import cc.seltefen.smart.ui.MainActivity;
import cc.seltefen.smart.ui.PlayerActivity;

import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 5 and 6: a series as a playlist, simple links, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSeriesTest extends AppTestBase {
    static String series(String host, String cdn, int season, int linkQuality, boolean torrent) {
        StringBuilder items = new StringBuilder();
        for (int e = 1; e <= 3; e++) {
            items.append(e > 1 ? "," : "").append("{\"id\":\"").append(e).append("\",\"link\":\"//").append(host)
                    .append("/102/1/{quality}/e").append(e).append(".m3u8\",\"full_name\":\"Серия ").append(e).append("\",\"time_stopped\":0}");
        }
        return "{\"playlist\":[{\"id\":1,\"name\":\"Сезон 1\",\"items\":[" + items + "]}],"
                + "\"video\":{\"name\":\"Северный берег\",\"time\":0,\"poster_path\":\"//p.jpg\"},"
                + "\"links\":[{\"quality_id\":360,\"url\":\"//" + host + "/a\"},{\"quality_id\":720,\"url\":\"//" + host + "/b\"}],"
                + "\"link\":{\"quality_id\":" + linkQuality + ",\"url\":\"//" + host + "/102/1/720/e2.m3u8\"},"
                + "\"options\":{\"video_id\":102,\"cdn\":\"" + cdn + "\",\"voice\":3,\"is_series\":true,\"season\":" + season
                + ",\"episode\":2,\"time\":0,\"is_torrent\":" + torrent + "},"
                + "\"qualities\":[{\"id\":360,\"name\":\"360p\"},{\"id\":720,\"name\":\"720p\"}],\"default_quality\":{\"id\":720,\"name\":\"720p\"}}";
    }

    private String host() {
        return backend.baseUrl().substring(7, backend.baseUrl().length() - 1);
    }

    @Test
    public void seriesPlaysTheSeasonFromTheEpisodeAndFollowsTransitions() throws Exception {
        java.nio.file.Files.createDirectories(new java.io.File(files, "subs").toPath());
        MainActivity main = startMain();
        ActivityController<PlayerActivity> controller = playerController(main, series(host(), "test", 1, 720, false), false);
        PlayerActivity player = controller.get();
        assertEquals(3, player.player.getMediaItemCount());
        assertEquals(1, player.player.getCurrentMediaItemIndex());
        for (int i = 0; i < 3; i++) {
            MediaItem item = player.player.getMediaItemAt(i);
            assertEquals("http://" + host() + "/102/1/720/e" + (i + 1) + ".m3u8", item.localConfiguration.uri.toString());
            assertEquals(String.valueOf(i + 1), item.mediaId);
        }
        TextView subtitle = player.findViewById(R.id.videoSubTitle);
        assertEquals("Серия 2", subtitle.getText().toString());
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.videoTitleSeparator).getVisibility());

        player.player.seekToNextMediaItem();
        waitFor(() -> "Серия 3".equals(subtitle.getText().toString()));
        waitFor(() -> player.player.getMediaItemAt(2).localConfiguration.subtitleConfigurations.size() == 1);
        assertEquals(backend.baseUrl() + "subs/102-1-3.vtt",
                player.player.getMediaItemAt(2).localConfiguration.subtitleConfigurations.get(0).uri.toString());

        // Back from the background, the player goes on with the episode it was playing.
        player.player.seekTo(2, 4000);
        controller.pause().stop().start().resume();
        assertEquals(2, player.player.getCurrentMediaItemIndex());
        assertEquals(4000, player.player.getCurrentPosition());
        assertEquals("Серия 3", subtitle.getText().toString());
    }

    @Test
    public void theResultOfASeriesGivesThePageItsEpisode() {
        MainActivity main = startMain();
        main.jsApi.playNative(series("127.0.0.1:9", "test", 1, 720, false));
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        String[][] cases = {{"3", "3"}, {"3b", "\"3b\""}};
        for (String[] episode : cases) {
            Intent result = new Intent().putExtra("position", 2000).putExtra("duration", 6000)
                    .putExtra("season", 1).putExtra("episode", episode[0]);
            shadowOf(main).receiveResult(request, android.app.Activity.RESULT_OK, result);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("window.androidSaveProgress(2, 6, 1, " + episode[1] + ", \"timeout\")",
                    shadowOf(main.getBinding().webView).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void simpleLinksPlayTheCurrentLabel() {
        MainActivity main = startMain();
        PlayerActivity player = openPlayer(main, "{\"title\":\"Клип\",\"current\":\"720\",\"links\":{\"480\":\"http://127.0.0.1:9/a.mp4\",\"720\":\"http://127.0.0.1:9/b.m3u8\"}}", true);
        MediaItem item = player.player.getCurrentMediaItem();
        assertEquals("http://127.0.0.1:9/b.m3u8", item.localConfiguration.uri.toString());
        assertEquals("application/x-mpegURL", item.localConfiguration.mimeType);
        assertEquals("video/mp4", player.buildSimpleMediaItem("480").localConfiguration.mimeType);
        assertEquals("Клип", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());
        assertThrows(NoSuchElementException.class, () -> player.buildSimpleMediaItem("1080"));
    }

    @Test
    public void linksAreMadeAbsoluteAndAnUnknownQualityFallsBackToTheLast() {
        MainActivity main = startMain();
        PlayerActivity player = openPlayer(main, series("127.0.0.1:9", "alloha", 1, 1080, false), false);
        assertEquals(1, player.qualityIndex);
        assertEquals("https://127.0.0.1:9/102/1/720/e1.m3u8", player.player.getMediaItemAt(0).localConfiguration.uri.toString());
    }

    @Test
    public void aMissingSeasonThrows() {
        MainActivity main = startMain();
        assertThrows(NoSuchElementException.class, () -> openPlayer(main, series("127.0.0.1:9", "test", 5, 720, false), false));
    }
}
