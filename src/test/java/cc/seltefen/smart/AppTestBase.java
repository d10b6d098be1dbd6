package cc.seltefen.smart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStub;
import cc.seltefen.smart.ui.MainActivity;
import j3.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import tvprovider.TvProviderStub;

/** Starts the backend stand-in on 127.0.0.1 and points the app's settings at it. */
public abstract class AppTestBase {
    protected BackendStub backend;
    protected File files;

    @Before
    public void startBackend() throws Exception {
        files = Files.createTempDirectory("files").toFile();
        backend = new BackendStub(0, files);
        AppPrefs.getPrefs().edit()
                .putString("api_url", backend.apiUrl())
                .putString("front_url", backend.baseUrl())
                .commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** An Android TV device: leanback, with the TV program provider. */
    protected void tvDevice() {
        AppPrefs.setLeanback(true);
        Robolectric.setupContentProvider(TvProviderStub.class, "android.media.tv");
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
