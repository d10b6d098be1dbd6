/*
 * Customises MainActivity's WebView in two ways. The poster shown for a video without one is built
 * from the splash_bg drawable. Web permission requests are stored on the activity, and microphone
 * requests become an Android RECORD_AUDIO prompt through the activity's permissionLauncher.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import cc.seltefen.smart.R;
import cc.seltefen.smart.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.ContextCompat;

public final class VideoPosterChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public VideoPosterChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        Bitmap bitmap;
        // A missing drawable makes the method return null.
        Drawable drawable = ContextCompat.getDrawable(this.activity, R.drawable.splash_bg);
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() == null) {
                    throw new IllegalArgumentException("bitmap is null");
                } else if (intrinsicWidth == bitmapDrawable.getBitmap().getWidth() && intrinsicHeight == bitmapDrawable.getBitmap().getHeight()) {
                    bitmap = bitmapDrawable.getBitmap();
                    Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
                    return bitmap;
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), intrinsicWidth, intrinsicHeight, true);
                    Intrinsics.checkNotNullExpressionValue(bitmap, "createScaledBitmap(bitmap, width, height, true)");
                    return bitmap;
                }
            } else {
                // draw the drawable at its intrinsic size, then restore its original bounds
                Rect bounds = drawable.getBounds();
                Intrinsics.checkNotNullExpressionValue(bounds, "bounds");
                // The four coordinates are copied into locals because setBounds below overwrites
                // the Rect that getBounds returned, and they are needed to put the old bounds
                // back.
                int left = bounds.left;
                int top = bounds.top;
                int right = bounds.right;
                int bottom = bounds.bottom;
                Bitmap rendered = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                drawable.draw(new Canvas(rendered));
                drawable.setBounds(left, top, right, bottom);
                bitmap = rendered;
                Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
                return bitmap;
            }
        }
        bitmap = null;
        return bitmap;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        String[] resources;
        // The request is stored before any check, even when null, so the activity's field always
        // holds the latest request.
        this.activity.permissionRequest = permissionRequest;
        if (!(permissionRequest == null || (resources = permissionRequest.getResources()) == null)) {
            for (String resource : resources) {
                // Each resource is checked on its own: audio capture starts the RECORD_AUDIO
                // prompt, and any other resource hands the request to the default WebChromeClient
                // handling.
                if (Intrinsics.areEqual(resource, "android.webkit.resource.AUDIO_CAPTURE")) {
                    this.activity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
                } else {
                    super.onPermissionRequest(permissionRequest);
                }
            }
        }
    }
}
