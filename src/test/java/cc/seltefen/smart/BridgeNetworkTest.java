/*
 * Checks two jobs the main screen's web page relies on: the WebView client picks up an
 * Authorization header from start-screen API requests and saves it as the token, and the page's
 * httpReq call fetches a URL and answers with a JSON status. Requests are built by hand and passed
 * straight to the client's shouldInterceptRequest, so no page has to load. The httpReq test writes
 * a file under files and reads it back through backend.baseUrl().
 */
package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.seltefen.smart.ui.MainActivity;
import prefs.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: token capture and the page's native HTTP. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNetworkTest extends AppTestBase {
    /**
     * Builds a sub-frame, non-redirect request with no gesture, carrying only the URL, method and
     * headers the interception code reads.
     */
    private static WebResourceRequest request(String url, String method, Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    @Test
    public void startScreenTokenIsSavedAndCarriedByTheChannelRefresh() {
        tvDevice();
        MainActivity activity = startMain();
        WebView webView = activity.getBinding().webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A GET to the start_screen path with a Bearer header is the case that saves a token. On a
        // TV device the test then waits for the backend to see the same header, which shows that
        // the saved token is sent on the channel refresh.
        client.shouldInterceptRequest(webView, request(backend.apiUrl() + "start_screen", "GET", Map.of("Authorization", "Bearer one")));
        assertEquals("Bearer one", AppPrefs.getToken());
        waitFor(() -> "Bearer one".equals(backend.lastHeaders.get("authorization")));
    }

    @Test
    public void onlyANewTokenOnAStartScreenRequestIsSaved() {
        MainActivity activity = startMain();
        WebView webView = activity.getBinding().webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Three near misses: the wrong method (OPTIONS), the wrong path (search), and no
        // Authorization header. None of them may change the stored token, which stays empty.
        client.shouldInterceptRequest(webView, request(backend.apiUrl() + "start_screen", "OPTIONS", Map.of("Authorization", "a")));
        client.shouldInterceptRequest(webView, request(backend.apiUrl() + "search", "GET", Map.of("Authorization", "b")));
        client.shouldInterceptRequest(webView, request(backend.apiUrl() + "start_screen", "GET", Map.of()));
        assertEquals("", AppPrefs.getToken());
    }

    @Test
    public void httpReqAnswersBodyErrorOrCrash() throws Exception {
        // The leading spaces and trailing newline let the body assertion show that the answer
        // comes back trimmed.
        Files.writeString(new File(files, "page.json").toPath(), "  {\"ok\":1}\n");
        MainActivity activity = startMain();
        JSONObject ok = new JSONObject(activity.jsApi.httpReq(
                "{\"url\":\"" + backend.baseUrl() + "page.json\",\"timeout\":5000,\"headers\":{\"X-Test\":\"yes\"}}"));
        assertEquals("complite", ok.getString("status"));
        assertEquals("{\"ok\":1}", ok.getString("body"));
        assertEquals("yes", backend.lastHeaders.get("x-test"));

        // A path the backend does not serve gives status "error"; only a payload that is not JSON
        // gives "crash", together with an "except" field.
        JSONObject missing = new JSONObject(activity.jsApi.httpReq("{\"url\":\"" + backend.baseUrl() + "none\"}"));
        assertEquals("error", missing.getString("status"));

        JSONObject crash = new JSONObject(activity.jsApi.httpReq("not json"));
        assertEquals("crash", crash.getString("status"));
        assertTrue(crash.has("except"));
    }
}
