/*
 * Supplies one lazily built object for MainActivity through Kotlin's Function0: either the
 * activity's view binding from the main_activity layout, or a speech recognizer created for the
 * activity. The kind fixed at construction picks which, and each invoke() call builds a new
 * object.
 */
package app.listeners;

import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cc.seltefen.smart.R;
import cc.seltefen.smart.ui.MainActivity;

import databinding.MainActivityBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.viewbinding.ViewBindings;

public final class LazyViewProvider extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;

    // kind 0 inflates the main activity binding, any other kind creates the speech recognizer
    @Override
    public final Object invoke() {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                View inflate = mainActivity.getLayoutInflater().inflate(R.layout.main_activity, null, false);
                // missingId tracks the lookup being attempted, so the exception names the first
                // required view not found: debugLog if that lookup fails, otherwise webView.
                int missingId = R.id.debugLog;
                if (((TextView) ViewBindings.findChildViewById(inflate, R.id.debugLog)) != null) {
                    missingId = R.id.webView;
                    WebView webView = (WebView) ViewBindings.findChildViewById(inflate, R.id.webView);
                    if (webView != null) {
                        return new MainActivityBinding((ConstraintLayout) inflate, webView);
                    }
                }
                // Reached only when one of the two lookups returned null; debugLog must exist even
                // though it is not passed into the binding.
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
            default:
                return SpeechRecognizer.createSpeechRecognizer(mainActivity);
        }
    }

    public LazyViewProvider(MainActivity mainActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
    }
}
