package databinding;

import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of layout main_activity (generated in a Gradle build). */
public final class MainActivityBinding {
    public final ConstraintLayout root;
    public final WebView webView;

    public MainActivityBinding(ConstraintLayout root, WebView webView) {
        this.root = root;
        this.webView = webView;
    }
}
