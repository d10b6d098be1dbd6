package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cc.seltefen.smart.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 14: the APK update download, its progress and the install offer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestBase {
    /** Starts the update, waits for the download thread, then replays the page calls it queued. */
    private List<String> update(MainActivity main, String name) throws Exception {
        main.jsApi.updateApk(backend.baseUrl() + name, false);
        long end = System.currentTimeMillis() + 20_000;
        while ((!("/" + name).equals(backend.lastPath) || main.jsApi.apkUpdater.downloading)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        List<String> calls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            String js = shadowOf(main.getBinding().webView).getLastEvaluatedJavascript();
            if (js != null && (calls.isEmpty() || !calls.get(calls.size() - 1).equals(js))) {
                calls.add(js.replace("window.androidDownloadProgress(", "").replace(")", ""));
            }
        }
        return calls;
    }

    @Test
    public void aLargeDownloadIsOfferedForInstallAndSmallOrMissingOnesAreNot() throws Exception {
        Files.write(new File(files, "big.apk").toPath(), new byte[1200 * 1024]);
        Files.write(new File(files, "small.apk").toPath(), new byte[10 * 1024]);
        MainActivity main = startMain();
        File target = new File(main.jsApi.apkUpdater.cacheDir, "update.apk");

        List<String> big = update(main, "big.apk");
        assertEquals("1", big.get(0));
        assertEquals(List.of("99", "100", "0"), big.subList(big.size() - 3, big.size()));
        assertEquals(1200 * 1024, target.length());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cc.seltefen.smart.update_provider/external_cache/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        List<String> small = update(main, "small.apk");
        assertEquals("99", small.get(small.size() - 1));
        assertEquals(10 * 1024, target.length());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        List<String> missing = update(main, "none.apk");
        assertEquals("404", missing.get(missing.size() - 1));
        assertFalse(target.exists());
    }
}
