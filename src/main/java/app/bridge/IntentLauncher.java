/*
 * Runnable that starts a stored intent through the host in one of three ways chosen by kind. Kind
 * 0 calls startActivity with no result, kind 1 uses the host's resultLauncher, and any other value
 * uses runWithResult. Callers post it with runOnUiThread; PlayIntentBuilder does this with kind 2
 * for its playback intent.
 */
package app.bridge;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

// Launches intents on UI thread.
public final class IntentLauncher implements Runnable {
    public final JsBridge host;
    public final Intent intent;

    public IntentLauncher(JsBridge host, Intent intent, int kind) {
        this.kind = kind;
        this.host = host;
        this.intent = intent;
    }

    public final void run() {
        int i = this.kind;
        Intent intent = this.intent;
        JsBridge host = this.host;
        switch(i) {
            case 0: {
                String s = "this$0";
                String s2 = "$intent";
                // Both checks throw if the host or the intent is null, before anything is
                // launched.
                Intrinsics.checkNotNullParameter(host, s);

                Intrinsics.checkNotNullParameter(intent, s2);
                host.activity.startActivity(intent);
                return;
            }
            case 1: {
                String s1 = "this$0";
                String s3 = "$intent";
                Intrinsics.checkNotNullParameter(host, s1);

                Intrinsics.checkNotNullParameter(intent, s3);
                host.resultLauncher.launch(intent);
                return;
            }
            default: {
                String s4 = "this$0";
                String s5 = "$playIntent";
                Intrinsics.checkNotNullParameter(host, s4);

                Intrinsics.checkNotNullParameter(intent, s5);
                host.runWithResult.launch(intent);
                return;
            }
        }
    }

	public final int kind;
}
