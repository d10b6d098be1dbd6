package app.bridge;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Bridges WebView string callbacks to Kotlin handlers.
public final class StringResultCallback implements ValueCallback {
    public final Function1 onResult;

    public StringResultCallback(Function1 payload) {
        this.onResult = payload;
    }

    public final void onReceiveValue(Object payload) {
        String str = (String) payload;
        Object obj = this.onResult;
        Intrinsics.checkNotNullParameter(obj, "$onResult");

        Intrinsics.checkNotNullExpressionValue(str, "it");
        ((Function1) obj).invoke(str);
    }
}
