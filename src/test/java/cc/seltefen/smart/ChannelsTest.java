/*
 * Tests publishing Android TV preview channels from the backend's watch history. Progress reports
 * are sent under a token, updateChannel on the page's jsApi builds channels and preview programs
 * in the TvContract provider, and a program's intent URI reopens MainActivity at the movie page.
 * Helpers read the provider through the application's ContentResolver and turn cursors into rows
 * of strings. The tests also cover failed fetches publishing nothing, an empty start screen
 * falling back to the watched list, and no request being made off TV or on Fire TV.
 */
package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;

import app.analytics.AnalyticsReporter;
import cc.seltefen.smart.ui.MainActivity;
import prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: Android TV preview channels from the backend's lines. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends AppTestBase {
    /**
     * Reads each cursor row into an array in the same order as columns. Each column is looked up
     * by name, so a missing one throws; the cursor is closed once it is exhausted.
     */
    private static List<String[]> rows(Cursor cursor, String... columns) {
        List<String[]> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** Reports progress and waits until the stand-in has it, so reports arrive in order. */
    private void report(int videoId, long stop) {
        // reports("tv") is keyed by the token the tests store as "tv", so only this test's reports
        // move the count that the wait compares against.
        int before = backend.reports("tv").size();
        AnalyticsReporter.report(videoId, List.of(new Pair<>("event", "pause"), new Pair<>("stop_time", stop), new Pair<>("duration", 100L)));
        waitFor(() -> backend.reports("tv").size() == before + 1);
    }

    /**
     * Each row is [_id, internal provider id]; the second field is how the test finds the
     * last_watched channel.
     */
    private List<String[]> channels() {
        return rows(RuntimeEnvironment.getApplication().getContentResolver().query(TvContract.Channels.CONTENT_URI, null, null, null, null),
                "_id", TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    /**
     * The column order fixes the indices the assertions use: 0 title, 1 poster, 2 thumbnail, 3
     * genre, 4 rating, 5 intent URI.
     */
    private List<String[]> programs(String channelId) {
        return rows(RuntimeEnvironment.getApplication().getContentResolver().query(
                TvContract.buildPreviewProgramsUriForChannel(Long.parseLong(channelId)), null, null, null, null),
                "title", "poster_art_uri", "thumbnail_uri", "genre", "review_rating", "intent_uri");
    }

    @Test
    public void watchedVideosBecomeChannelsThatOpenTheApp() throws Exception {
        tvDevice();
        MainActivity activity = startMain();
        // The token is stored after startMain and before the reports, so all three reports are
        // filed under "tv".
        AppPrefs.getPrefs().edit().putString("token", "tv").commit();
        // Three reports cover two video ids, with 102 reported twice; the test later expects two
        // programs, not three.
        report(101, 30);
        report(102, 60);
        report(102, 70);

        activity.jsApi.updateChannel(false);
        waitFor(() -> channels().size() == 2);
        // A second refresh followed by the sleep checks that repeating updateChannel still leaves
        // two channels instead of adding copies.
        activity.jsApi.updateChannel(false);
        Thread.sleep(500);
        waitFor(() -> channels().size() == 2);
        String lastId = null;
        for (String[] channel : channels()) {
            // A "last_watched" internal provider id marks the channel whose programs are checked.
            if (channel[1].equals("last_watched")) lastId = channel[0];
        }
        String channelId = lastId;
        waitFor(() -> programs(channelId).size() == 2);
        List<String[]> programs = programs(channelId);
        // Programs are read in the order the provider returns them: index 0 is the other title and
        // index 1 is the movie with id 501.
        String[] movie = programs.get(1);
        assertEquals("Северный берег", programs.get(0)[0]);
        assertEquals("Дорога домой", movie[0]);
        assertEquals("https://img.example/p/501.jpg", movie[1]);
        assertEquals("https://img.example/b/501.jpg", movie[2]);
        assertEquals("Drama, Comedy", movie[3]);
        assertEquals("4.2", movie[4]);

        // Parses the program's intent URI back into an Intent and starts a fresh MainActivity with
        // it; that activity must load the movie/501 page.
        Intent open = Intent.parseUri(movie[5], Intent.URI_INTENT_SCHEME);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(backend.baseUrl() + "movie/501", shadowOf(opened.getBinding().webView).getLastLoadedUrl());
    }

    @Test
    public void failuresPublishNothingAndAnEmptyStartScreenFallsBackToTheWatchedList() throws Exception {
        tvDevice();
        MainActivity activity = startMain();
        String api = AppPrefs.getApiUrl();
        // Pointing api_url at a missing path makes both refreshes fail. The wait proves a request
        // was actually made, and the sleep gives a failed refresh time to write before the test
        // checks that nothing was published.
        AppPrefs.getPrefs().edit().putString("api_url", backend.baseUrl() + "missing/").commit();
        activity.jsApi.updateChannel(true);
        activity.jsApi.updateChannel(false);
        waitFor(() -> backend.lastPath != null && backend.lastPath.startsWith("/missing/"));
        Thread.sleep(500);
        assertTrue(channels().isEmpty());

        // With the real API restored, the refresh must end up requesting the first page of the
        // watched list, which is the fallback for an empty start screen.
        AppPrefs.getPrefs().edit().putString("api_url", api).commit();
        activity.jsApi.updateChannel(false);
        waitFor(() -> "/api/watched/list/1".equals(backend.lastPath));
    }

    @Test
    public void noChannelRequestOffTvOrOnFireTv() throws Exception {
        // Without tvDevice() the first call is made off TV, and the second runs on a Leanback
        // device flagged as Fire TV; a null lastPath shows that neither call reached the backend.
        MainActivity activity = startMain();
        activity.jsApi.updateChannel(false);
        AppPrefs.setLeanback(true);
        AppPrefs.setFireTv(true);
        activity.jsApi.updateChannel(false);
        Thread.sleep(500);
        assertEquals(null, backend.lastPath);
    }
}
