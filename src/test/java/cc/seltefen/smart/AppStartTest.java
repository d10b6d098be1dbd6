/*
 * Checks that starting MainActivity loads the configured front-end page with JavaScript on. It
 * also checks that the bridge is registered under the page's interface name and that the app's own
 * WebView and WebChrome clients are set.
 */
package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.bridge.JsBridge;
import app.listeners.TokenInterceptClient;
import app.listeners.VideoPosterChromeClient;
import cc.seltefen.smart.ui.MainActivity;
import prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Job 1: the app started as the manifest starts it shows the page with the bridge attached. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {
    @Test
    public void mainScreenLoadsFrontEndWithBridge() {
        MainActivity activity = startMain();
        assertNotNull(AppPrefs.getPrefs());
        WebView webView = activity.getBinding().webView;
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // AppTestBase stored the backend's base URL as front_url, and onCreate loads
        // AppPrefs.frontUrl, so the last load must be that address.
        assertEquals(backend.baseUrl(), shadow.getLastLoadedUrl());
        // The test requires the same instance, not just an equal one: the object the page calls
        // must be the activity's jsApi.
        assertSame(activity.jsApi, shadow.getJavascriptInterface(MainActivity.JS_INTERFACE));
        assertTrue(shadow.getWebViewClient() instanceof TokenInterceptClient);
        assertTrue(shadow.getWebChromeClient() instanceof VideoPosterChromeClient);
        assertTrue(activity.jsApi instanceof JsBridge);
    }
}
