/*
 * Base for app tests. Before each test it starts a BackendStub over a fresh temporary files
 * folder, writes its API and front-end addresses into the app's preferences, and stops it
 * afterwards. Helpers start MainActivity or a PlayerActivity the way the page does, switch on
 * Android TV mode, write WAV files for the backend to serve, and drive the main looper until
 * background results arrive.
 */
package cc.seltefen.smart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendStub;
import cc.seltefen.smart.ui.MainActivity;
import cc.seltefen.smart.ui.PlayerActivity;
import prefs.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tvprovider.TvProviderStub;

/** Starts the backend stand-in on 127.0.0.1 and points the app's settings at it. */
public abstract class AppTestBase {
    protected BackendStub backend;
    protected File files;

    @Before
    public void startBackend() throws Exception {
        files = Files.createTempDirectory("files").toFile();
        backend = new BackendStub(0, files);
        // commit writes synchronously, so the settings hold before any activity reads them.
        AppPrefs.getPrefs().edit()
                .putString("api_url", backend.apiUrl())
                .putString("front_url", backend.baseUrl())
                .commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Opens the player the way the page does: playVideo (simple) or playNative. */
    protected static PlayerActivity openPlayer(MainActivity main, String payload, boolean simple) {
        return playerController(main, payload, simple).get();
    }

    protected static ActivityController<PlayerActivity> playerController(MainActivity main, String payload, boolean simple) {
        // Simple payloads go through playVideo, which starts the player plainly. Others go through
        // playNative, which starts it for a result, so the matching started intent is read below.
        if (simple) main.jsApi.playVideo(payload); else main.jsApi.playNative(payload);
        // Runs any work pending on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = simple ? shadowOf(main).getNextStartedActivity() : shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    /** An Android TV device: leanback, with the TV program provider. */
    protected void tvDevice() {
        AppPrefs.setLeanback(true);
        Robolectric.setupContentProvider(TvProviderStub.class, "android.media.tv");
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Writes a silent mono 16-bit 8 kHz WAV file of the given length under the served files. */
    protected void wav(String name, int seconds) throws Exception {
        // 8000 samples a second at 2 bytes each: 3 seconds gives 48000 data bytes after the
        // 44-byte header. allocate zero-fills them, which is silence.
        int data = seconds * 8000 * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        Files.write(new File(files, name).toPath(), b.array());
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each round advances the main looper by 50 ms, then sleeps 20 ms of real time so
            // other threads can finish their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
