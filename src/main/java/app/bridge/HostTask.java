/*
 * Runnable whose kind picks one of two actions. Kind 0 launches the activity's permission launcher
 * for audio recording. Any other value clears the WebView cache, disk files included, and ends the
 * process.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

// Runs simple JsBridge host tasks.
public final class HostTask implements Runnable {
    public final JsBridge host;

    public HostTask(JsBridge host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    public final void run() {
        int i = this.kind;
        JsBridge host = this.host;
        switch(i) {
            case 0: {
                String s = "this$0";
                Intrinsics.checkNotNullParameter(host, s);
 
                host.activity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
                return;
            }
            default: {
                String s1 = "this$0";
                Intrinsics.checkNotNullParameter(host, s1);
 
                host.webView.clearCache(true);
                // System.exit does not return, so the throw below is reached only if it does.
                System.exit(0);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
        }
    }

	public final int kind;
}
