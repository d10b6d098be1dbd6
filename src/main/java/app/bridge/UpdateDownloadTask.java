package app.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.q_2;
import androidx.lifecycle.e0_2;

import f3.j_2;

import java.io.ByteArrayInputStream;
import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import m3.b0_2;
import m3.m_2;
import m3.s_2;
import m3.v_2;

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
        switch(this.kind) {
            case 0: return downloadUpdate((JsBridge)this.source, (String)this.payload);
            case 1: return handleRequest((m3.i_2)this.source, (b0_2)this.payload);
            default: return (ByteArrayInputStream)this.payload;
        }
    }

	// Downloads the remote update package and starts installation.
    private Object downloadUpdate(JsBridge host, String url) {
        host.sendCallbackResult("androidDownloadProgress", "1", e0_2.j);
        ApkUpdater updater = host.contextHelper;
        ProgressCallback progress = new ProgressCallback(0, host);
        Intrinsics.checkNotNullParameter(url, "url");
        if(!updater.downloading) {
            boolean installable = true;
            updater.downloading = true;
            File file = new File(updater.cacheDir, updater.fileName);
            Log.d("UPD", "Start download from " + url + " to " + file);
            j_2.a();
            v_2 method = v_2.GET;
            s_2 manager = j_2.a;
            Uri uri = null;
            p3.g_2 request = manager.b(method, url, null);
            f3.d_2 destination = new f3.d_2(0, file);
            request.b = new f3.d_2(2, destination);
            f3.d_2 progressHandler = new f3.d_2(1, progress);
            p3.g_2 inner = request.a;
            s3.c_2 result = (s3.c_2) inner.g(progressHandler).u().i;
            boolean downloaded;
            if(result instanceof s3.b_2) {
                byte[] data = (byte[]) ((s3.b_2) result).a;
                progress.invoke("99");
                downloaded = true;
            } else {
                if(!(result instanceof s3.a_2)) {
                    throw new q_2();
                }
                progress.invoke(String.valueOf(((m_2) ((s3.a_2) result).a).g.b));
                x4.e_2.G(file, true, 0);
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
                    installable = false;
                }
                if(installable) {
                    progress.invoke("100");
                    Log.d("UPD", "Start install " + file.getPath());
                    String installPath = file.getPath();
                    if(installPath != null) {
                        Context context = updater.context;
                        if(context != null) {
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
                    progress.invoke("0");
                }
            }
            updater.downloading = false;
        }

        return Unit.INSTANCE;
    }

    private Object handleRequest(m3.i_2 client, b0_2 request) {
        return ((m3.f_2) client.i).h(request);
    }
}
