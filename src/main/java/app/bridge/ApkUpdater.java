/*
 * Chooses a writable directory for a downloaded update package, empties it, and records whether a
 * download is running. When neither external location is writable on older Android versions, the
 * constructor first asks for storage permission. It then takes the external cache, the external
 * storage root or the internal cache, in that order. UpdateDownloadTask builds its target file
 * from cacheDir and fileName, and sets downloading around each download.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import java.io.File;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

import permissions.PermissionGroups;

/**
 * Holds the target file and the state of APK update downloads
 */
public final class ApkUpdater {
    public final Context context;
    /**
     * Starts false; UpdateDownloadTask sets it before a download and clears it afterwards, so a
     * second call does not start while one runs.
     */
    public boolean downloading;

    public ApkUpdater(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        context = ctx;
        fileName = "update.apk";

        File cache;
        Context ctx2;
        cache = ctx.getExternalCacheDir();
        if(cache == null || !cache.canWrite()) {

            cache = Environment.getExternalStorageDirectory();
            storageWritable:{
                if(cache != null) {
                    if(cache.canWrite()) break storageWritable;
                }
                // The request runs only up to API 23. On 23 the loop checks the first two storage
                // entries; below 23 granted stays true and nothing is requested.
                if(Build.VERSION.SDK_INT <= 23) {
                    String[] permissions = PermissionGroups.STORAGE;
                    boolean granted = true;
                    if(Build.VERSION.SDK_INT >= 23) {
                        // Ask only when one of the storage permissions is missing.
                        for(int i = 0; i < 2; i++) {
                            if(ActivityCompat.checkSelfPermission(ctx, permissions[i]) != 0) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    // A request needs an Activity, so a plain Context skips it. Its answer comes
                    // later under request code 112 and does not change the directory chosen below.
                    if(!granted && (ctx2 = ctx) instanceof Activity)
                        ActivityCompat.requestPermissions((Activity)ctx2, permissions, 112);
                }
            }
        }
        // Prefer writable external storage, else the internal cache.
        Context ctx3;
        cache = null;
        boolean noOldFiles = false;
        if((ctx3 = (ctx = context)) != null) {
            cache = context.getExternalCacheDir();
            if(cache == null || !cache.canWrite()) {
                cache = Environment.getExternalStorageDirectory();
                if(cache != null) {
                    if(!cache.canWrite()) {
                        cache = null;
                    }
                } else {
                    cache = null;
                }
            }
        }
        if(cache == null) {
            if(ctx3 != null) {
                cache = ctx.getCacheDir();
            } else {
                cache = null;
            }
        }
        cacheDir = cache;
        if(cacheDir != null) {
            if(!cacheDir.isDirectory())
                cacheDir.mkdirs();
        }
        cache = cacheDir;
        // Every entry already in the chosen directory is deleted recursively; a null or empty
        // listing skips the deletion.
        File[] oldFiles = cache == null ? null : cache.listFiles();
        if(oldFiles == null || oldFiles.length == 0)
            noOldFiles = true;
        if(!noOldFiles)
            for(File old : oldFiles) FilesKt.deleteRecursively(old);

    }

    public final File cacheDir;
    public final String fileName;
    

}
