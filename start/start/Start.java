package start;

import static org.robolectric.Shadows.shadowOf;

import backend.BackendStub;
import cc.seltefen.smart.ui.MainActivity;
import prefs.AppPrefs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in the Robolectric host (the host here),
 * with the backend stand-in on 127.0.0.1, and prints what the main screen did.
 * Run: mvn -q -Pstart test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendStub backend = new BackendStub(0, new File("stubs/backend/files"));
        System.out.println("Backend stand-in: " + backend.apiUrl());
        System.out.println("App created: " + RuntimeEnvironment.getApplication().getClass().getName());
        AppPrefs.getPrefs().edit()
                .putString("api_url", backend.apiUrl())
                .putString("front_url", backend.baseUrl())
                .commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowWebView webView = shadowOf(activity.getBinding().webView);
        System.out.println("MainActivity created and resumed: " + activity.getLifecycle().getCurrentState());
        System.out.println("Main screen loaded: " + webView.getLastLoadedUrl());
        System.out.println("JavaScript interface: window." + MainActivity.JS_INTERFACE
                + " -> " + webView.getJavascriptInterface(MainActivity.JS_INTERFACE).getClass().getName());
        System.out.println("JsBridge.appVersion() = " + activity.jsApi.appVersion());
        controller.pause().stop().destroy();
        backend.stop();
    }
}
