/*
 * Receives speech-recognition callbacks for MainActivity and forwards only the final text to the
 * web page. onResults takes the first recognition candidate, escapes it as a single-quoted
 * JavaScript string and passes it to the activity's JsBridge under the "SpeechRecognizerText"
 * callback name. onError only logs a message for the error code, and the other callbacks do
 * nothing.
 */
package app.listeners;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.util.Log;

import app.bridge.IgnoredResult;

import app.bridge.JsBridge;

import cc.seltefen.smart.ui.MainActivity;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SpeechResultsListener implements RecognitionListener {
    public final MainActivity activity;

    public SpeechResultsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onError(int errorCode) {
        // The codes follow the SpeechRecognizer ERROR_ constants, e.g. 7 logs "No match"; any
        // unlisted code falls through to the last text.
        Log.e("ERR", "ERR NO: " + errorCode + "; Message: " + (errorCode == 9 ? "Insufficient permissions" : errorCode == 3 ? "Audio recording error" : errorCode == 5 ? "Client side error" : errorCode == 8 ? "RecognitionService busy" : errorCode == 2 ? "Network error" : errorCode == 1 ? "Network timeout" : errorCode == 7 ? "No match" : errorCode == 4 ? "error from server" : errorCode == 6 ? "No speech input" : "Didn't understand, please try again."));
    }

    @Override
    public final void onEvent(int eventType, Bundle bundle) {
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
    }

    @Override
    public final void onResults(Bundle bundle) {
        String str;
        // A null bundle, a missing result list or an empty list all give the empty string, so the
        // page still receives a callback, with ''.
        ArrayList<String> stringArrayList = bundle != null ? bundle.getStringArrayList("results_recognition") : null;
        if (stringArrayList == null || stringArrayList.isEmpty()) {
            str = "";
        } else {
            str = (String) CollectionsKt.first(stringArrayList);
        }
        MainActivity mainActivity = this.activity;
        JsBridge jsApi = mainActivity.jsApi;
        // jsApi must be initialised before results arrive, or the Kotlin uninitialized-property
        // exception is thrown.
        if (jsApi != null) {
            jsApi.sendCallbackResult("SpeechRecognizerText", toJsStringLiteral(str), IgnoredResult.INSTANCE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("jsApi");
            throw null;
        }
    }

    private static String toJsStringLiteral(String value) {
        // The capacity adds two for the surrounding quotes; escaping can still make the result
        // longer.
        StringBuilder sb = new StringBuilder(value.length() + 2).append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('\'').toString();
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }
}
