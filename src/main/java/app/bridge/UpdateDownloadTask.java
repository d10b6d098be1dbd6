/*
 * Runs one of three no-argument jobs chosen by kind. It can download and install an app update for
 * a JsBridge host, execute a Fuel request through a manager's client, or return a stored stream.
 * The update path sends progress strings through the host, downloads synchronously into the
 * ApkUpdater's file and checks that file. It then opens the package installer through a content or
 * file URI.
 */
package app.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.github.kittinunf.fuel.core.requests.DownloadRequest;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.FuelManager;
import com.github.kittinunf.fuel.core.Method;
import com.github.kittinunf.result.Result;

import java.io.ByteArrayInputStream;
import java.io.File;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.github.kittinunf.fuel.core.Request;

public final class UpdateDownloadTask extends Lambda implements Function0 {
    public final int kind; // Selects the work variant this instance performs.
    public final Object source; // Directly referenced object for the selected task.
    public final Object payload; // Directly passed data for the selected task.

    public UpdateDownloadTask(Object source, int kind, Object payload) {
        super(0);
        this.kind = kind;
        this.source = source;
        this.payload = payload;
    }

    @Override
    public Object invoke() {
        // Kind 0 needs a JsBridge and a URL string, and kind 1 a FuelManager and a Request; a
        // wrong type throws ClassCastException. Other kinds ignore source.
        switch(this.kind) {
            case 0: return downloadUpdate((JsBridge)this.source, (String)this.payload);
            case 1: return handleRequest((FuelManager)this.source, (Request)this.payload);
            default: return (ByteArrayInputStream)this.payload;
        }
    }

	// Downloads the remote update package and starts installation.
    private Object downloadUpdate(JsBridge host, String url) {
        // Progress "1" is sent before the busy check, so it also goes out when a download is
        // already running and this call does nothing else.
        host.sendCallbackResult("androidDownloadProgress", "1", IgnoredResult.INSTANCE);
        ApkUpdater updater = host.apkUpdater;
        ProgressCallback progress = new ProgressCallback(0, host);
        Intrinsics.checkNotNullParameter(url, "url");
        if(!updater.downloading) {
            boolean installable = true;
            updater.downloading = true;
            File file = new File(updater.cacheDir, updater.fileName);
            Log.d("UPD", "Start download from " + url + " to " + file);
            Method method = Method.GET;
            FuelManager manager = FuelManager.Companion.getInstance();
            Uri uri = null;
            DownloadRequest request = manager.download(url, method, null);
            request.fileDestination((response, req) -> file);
            request.responseProgress((readBytes, totalBytes) -> {
                // Integer percent: 512 of 2048 bytes gives "25". A total of zero or unknown sends
                // nothing.
                if(totalBytes > 0) progress.invoke(String.valueOf(readBytes * 100 / totalBytes));
                return Unit.INSTANCE;
            });
            // response() blocks the calling thread until the download ends.
            Result result = request.response().getThird();
            boolean downloaded;
            if(result instanceof Result.Success) {
                byte[] data = (byte[]) ((Result.Success) result).getValue();
                progress.invoke("99");
                downloaded = true;
            } else {
                if(!(result instanceof Result.Failure)) {
                    throw new NoWhenBranchMatchedException();
                }
                // On failure the HTTP status code is sent as the progress value, for example
                // "404", and the partial file is removed.
                progress.invoke(String.valueOf(((FuelError) ((Result.Failure) result).getError()).getResponse().getStatusCode()));
                FilesKt.deleteRecursively(file);
                downloaded = false;
            }
            if(downloaded) {
                Log.d("UPD", "File is downloaded");
                String path = file.getPath();
                File downloadedFile;
                // Install only a recent file of at least 1000 KB.
                if(path == null || !(downloadedFile = new File(path)).exists()
                        || Integer.parseInt(String.valueOf(downloadedFile.length() / 1024)) < 1000
                        || System.currentTimeMillis() - downloadedFile.lastModified() >= 90000) {
                    // For example, 1,023,999 bytes gives 999 and is rejected, as is a file
                    // modified 90 seconds or more ago. A rejected file gets no further progress
                    // value.
                    installable = false;
                }
                if(installable) {
                    progress.invoke("100");
                    Log.d("UPD", "Start install " + file.getPath());
                    String installPath = file.getPath();
                    if(installPath != null) {
                        Context context = updater.context;
                        if(context != null) {
                            // From API 24 the file is shared through the authority made of the
                            // package name plus ".update_provider". If getUriForFile throws
                            // IllegalArgumentException, uri stays null and nothing is launched.
                            if(Build.VERSION.SDK_INT >= 24) {
                                try {
                                    uri = FileProvider.getUriForFile(context,
                                            context.getApplicationContext().getPackageName() + ".update_provider",
                                            new File(installPath));
                                } catch(IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                uri = Uri.fromFile(new File(installPath));
                            }
                            if(uri != null) {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setDataAndTypeAndNormalize(uri,
                                        "application/vnd.android.package-archive");
                                intent.setFlags(268435457);
                                try {
                                    context.getApplicationContext().startActivity(intent);
                                } catch(ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Progress goes back to 0 after the install attempt, whether or not the
                    // installer started.
                    progress.invoke("0");
                }
            }
            updater.downloading = false;
        }

        return Unit.INSTANCE;
    }

    private Object handleRequest(FuelManager manager, Request request) {
        // Executes the request synchronously on the manager's HTTP client and returns the
        // response.
        return manager.getClient().executeRequest(request);
    }
}
