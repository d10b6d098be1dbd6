/*
 * Passes each string a WebView delivers through a ValueCallback on to the stored Kotlin function,
 * after null checks.
 */
package app.bridge;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Bridges WebView string callbacks to Kotlin handlers.
public final class StringResultCallback implements ValueCallback {
    public final Function1 onResult;

    public StringResultCallback(Function1 onResult) {
        this.onResult = onResult;
    }

    public final void onReceiveValue(Object value) {
        // Any non-String value makes this cast throw ClassCastException.
        String result = (String) value;
        Object callback = this.onResult;
        Intrinsics.checkNotNullParameter(callback, "$onResult");

        // A null result throws here, so the handler never receives null.
        Intrinsics.checkNotNullExpressionValue(result, "it");
        ((Function1) callback).invoke(result);
    }
}
