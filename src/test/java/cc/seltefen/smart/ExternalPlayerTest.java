/*
 * Tests the external-player path. playExternal on the page's jsApi shows a PlayerChooserDialog of
 * installed video apps; the chosen app is launched for result and can be saved as the default. The
 * player's result is then passed back to the page as a JavaScript call. Fake packages are
 * registered in Robolectric's ShadowPackageManager, and each one can be made to resolve a VIEW
 * intent for video. The main looper is idled after each action so that posted dialog and launch
 * work runs. Intents built by PlayIntentBuilder for VLC, Vimu and MX are checked directly,
 * including a season the payload lacks.
 */
package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;

import app.bridge.PlayIntentBuilder;
import app.externalplayer.AppEntry;
import app.externalplayer.PlayerChooserDialog;
import cc.seltefen.smart.ui.MainActivity;
import prefs.AppPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 12: the external player chooser, its intent and its result. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPlayerTest extends AppTestBase {
    private static final String SERIES = PlayerSeriesTest.series("127.0.0.1:9", "test", 1, 720, false);

    private static void install(String packageName, String label, boolean handlesVideo) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        pm.installPackage(info);
        if (handlesVideo) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = packageName;
            resolve.activityInfo.name = packageName + ".Play";
            resolve.activityInfo.applicationInfo = app;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("http://localhost/stream/file.mp4"), "video/*");
            pm.addResolveInfoForIntent(intent, resolve);
        }
    }

    /**
     * All four packages handle video, yet the first test expects X-plore to be left out of the
     * list.
     */
    private static void installPlayers() {
        install("org.videolan.vlc", "VLC", true);
        install("com.mxtech.videoplayer.ad", "MX Player", true);
        install("com.example.video", "Another Video", true);
        install("com.lonelycatgames.Xplore", "X-plore", true);
    }

    /**
     * Calls playExternal, idles the looper so the dialog is committed, then looks the dialog up by
     * its "Player" tag; the result is null if no dialog was shown.
     */
    private static PlayerChooserDialog chooser(MainActivity main, String payload) {
        main.jsApi.playExternal(payload);
        shadowOf(Looper.getMainLooper()).idle();
        return (PlayerChooserDialog) main.getSupportFragmentManager().findFragmentByTag("Player");
    }

    /**
     * Collects the package names from the list adapter in display order.
     */
    private static List<String> shown(PlayerChooserDialog dialog) {
        ListView list = dialog.getViewBinding().listView;
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            packages.add(((AppEntry) list.getAdapter().getItem(i)).packageName);
        }
        return packages;
    }

    @Test
    public void chooserListsPlayersSavesTheDefaultAndLaunchesIt() {
        installPlayers();
        MainActivity main = startMain();
        PlayerChooserDialog dialog = chooser(main, SERIES);
        // The expected order matches both the labels and the package names in ascending order.
        assertEquals(List.of("com.example.video", "com.mxtech.videoplayer.ad", "org.videolan.vlc"), shown(dialog));
        // Ticking asDefault before the click makes the click also save that package as
        // default_player.
        dialog.getViewBinding().asDefault.setChecked(true);
        ListView list = dialog.getViewBinding().listView;
        // Position 1 is MX Player in the list shown above.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.mxtech.videoplayer.ad", AppPrefs.getPrefs().getString("default_player", ""));
        // The launch is started for result and pinned to MX's package. video_list holds three
        // parcelable entries, and the first prints as the URL of episode 1.
        Intent mx = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.mxtech.videoplayer.ad", mx.getPackage());
        Parcelable[] episodes = mx.getParcelableArrayExtra("video_list");
        assertEquals(3, episodes.length);
        assertEquals("http://127.0.0.1:9/102/1/720/e1.m3u8", episodes[0].toString());

        // With a default saved, the dialog lists only that player and shows a countdown title;
        // idling six seconds lets the countdown run out and launch MX with no click.
        PlayerChooserDialog again = chooser(main, SERIES);
        assertEquals(List.of("com.mxtech.videoplayer.ad"), shown(again));
        // The title must show 4 or 5 seconds remaining.
        assertTrue(again.getViewBinding().title.getText().toString().matches("Запуск через [45] сек"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("com.mxtech.videoplayer.ad", shadowOf(main).getNextStartedActivityForResult().intent.getPackage());

        PlayerChooserDialog third = chooser(main, SERIES);
        // Unticking asDefault in the countdown dialog brings back all three players.
        third.getViewBinding().asDefault.setChecked(false);
        assertEquals(3, shown(third).size());

        // The result carries extra_position and duration. Without a last_watched extra the page
        // gets lastWatched 0, along with duration 9000.
        Intent result = new Intent().putExtra("extra_position", 5000L).putExtra("duration", 9000);
        shadowOf(main).receiveResult(mx, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(main.getBinding().webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.ANDROID_PLAYER_RESULT({") && js.contains("\"lastWatched\":0") && js.contains("\"duration\":9000"));
        // A player that answers with text gets it to the page as a string.
        shadowOf(main).receiveResult(mx, Activity.RESULT_OK, result.putExtra("last_watched", "e2.m3u8"));
        shadowOf(Looper.getMainLooper()).idle();
        js = shadowOf(main.getBinding().webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"lastWatched\":\"e2.m3u8\""));
    }

    @Test
    public void aClickOnTheSavedPlayerLaunchesItAndOneThatIsGoneShowsTheFullList() {
        installPlayers();
        MainActivity main = startMain();
        // With VLC saved, the single row is VLC, and clicking it launches VLC through an explicit
        // component.
        AppPrefs.saveDefaultPlayer("org.videolan.vlc");
        PlayerChooserDialog alone = chooser(main, SERIES);
        alone.getViewBinding().listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.videolan.vlc", shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getPackageName());

        // Backing out of the countdown starts nothing.
        chooser(main, SERIES).getDialog().onBackPressed();
        // After backing out of the countdown, six seconds of idling must start no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());

        // A saved default that is not installed makes the dialog show all three players with an
        // empty selectedPackage.
        AppPrefs.saveDefaultPlayer("com.removed.player");
        PlayerChooserDialog dialog = chooser(main, SERIES);
        assertEquals(3, shown(dialog).size());
        assertEquals("", dialog.selectedPackage);
    }

    @Test
    public void intentsForVlcAndVimuAndAMissingSeason() {
        MainActivity main = startMain();
        // Replacing "time":0 next to the poster key sets a 12-second start. The intents carry it
        // in milliseconds, 12 × 1000 = 12000: as a long for VLC and as an int for Vimu.
        main.jsApi.playExternal(SERIES.replace("\"time\":0,\"poster", "\"time\":12,\"poster"));
        shadowOf(Looper.getMainLooper()).idle();
        // Builds and starts the intent for a package directly, without the chooser; VLC gets its
        // VideoPlayerActivity component.
        new PlayIntentBuilder(main.jsApi).invoke("org.videolan.vlc");
        shadowOf(Looper.getMainLooper()).idle();
        Intent vlc = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"), vlc.getComponent());
        assertEquals(12000L, vlc.getLongExtra("position", 0));

        new PlayIntentBuilder(main.jsApi).invoke("net.gtvbox.vimuhd");
        shadowOf(Looper.getMainLooper()).idle();
        Intent vimu = shadowOf(main).getNextStartedActivityForResult().intent;
        // Vimu's asusfilelist is a list of URL strings for episodes 2 and 3.
        assertEquals(List.of("http://127.0.0.1:9/102/1/720/e2.m3u8", "http://127.0.0.1:9/102/1/720/e3.m3u8"),
                vimu.getStringArrayListExtra("asusfilelist"));
        assertEquals(12000, vimu.getIntExtra("position", 0));

        // Replacing the payload with one for season 4 must make building the MX Pro intent throw
        // NoSuchElementException.
        main.jsApi.playInfo = new com.google.gson.Gson().fromJson(SERIES.replace("\"season\":1", "\"season\":4"),
                cc.seltefen.smart.models.play.PlayInfo.class);
        assertThrows(NoSuchElementException.class, () -> new PlayIntentBuilder(main.jsApi).invoke("com.mxtech.videoplayer.pro"));
    }
}
