package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import androidx.core.content.ContextCompat;

import cc.seltefen.smart.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Jobs 15 and 16: voice search, the page's microphone request, and the small bridge calls. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAndBridgeTest extends AppTestBase {
    /** The page's pending request for the microphone. */
    static final class PageRequest extends PermissionRequest {
        Boolean granted;

        public Uri getOrigin() { return Uri.parse("http://127.0.0.1/"); }
        public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { granted = true; }
        public void deny() { granted = false; }
    }

    private static String evaluated(MainActivity main) {
        return shadowOf(main.getBinding().webView).getLastEvaluatedJavascript();
    }

    private static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(texts)));
        return bundle;
    }

    @Test
    public void grantedMicrophoneStartsRussianRecognitionAndResultsReachThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = startMain();
        PageRequest request = new PageRequest();
        WebChromeClient chrome = shadowOf(main.getBinding().webView).getWebChromeClient();
        chrome.onPermissionRequest(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, request.granted);

        main.jsApi.startMicrophoneRecording();
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("ru-RU", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE_PREFERENCE"));
        shadowOf(recognizer).triggerOnResults(results("привет \"мир\"", "второй"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.SpeechRecognizerText('привет \\\"мир\\\"')", evaluated(main));
        shadowOf(recognizer).triggerOnResults(results());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.SpeechRecognizerText('')", evaluated(main));
    }

    @Test
    public void deniedMicrophoneDeniesThePagesRequest() {
        MainActivity main = startMain();
        PageRequest request = new PageRequest();
        shadowOf(main.getBinding().webView).getWebChromeClient().onPermissionRequest(request);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, request.granted);
    }

    @Test
    public void posterIsTheSplashDrawableAndSmallCallsAnswer() {
        MainActivity main = startMain();
        Bitmap poster = shadowOf(main.getBinding().webView).getWebChromeClient().getDefaultVideoPoster();
        Drawable splash = ContextCompat.getDrawable(main, R.drawable.splash_bg);
        assertNotNull(poster);
        assertEquals(splash.getIntrinsicWidth(), poster.getWidth());
        assertEquals(splash.getIntrinsicHeight(), poster.getHeight());

        assertEquals(175, main.jsApi.appVersion());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.jsApi.closeApplication();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
