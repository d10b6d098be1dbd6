/*
 * Starts a zoom gesture on a long press of the player. It forces zoom resize mode, stores the
 * video surface's current horizontal scale on the activity, shows that scale as a percentage label
 * and hides the controls, setting the flags that mark both steps.
 */
package app.listeners;

import android.view.View;

import androidx.media3.ui.PlayerView;

import cc.seltefen.smart.ui.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;


public final class ZoomLongClickListener implements View.OnLongClickListener {
    public final PlayerActivity activity;

    public ZoomLongClickListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        int defaultIndex = PlayerActivity.DEFAULT_INDEX;
        PlayerActivity playerActivity = this.activity;
        Intrinsics.checkNotNullParameter(playerActivity, "this$0");
        playerActivity.longPressActive = true;
        PlayerView playerView = playerActivity.getBinding().playerView;
        if (playerView.getResizeMode() != 4) {
            playerView.setResizeMode(4);
        }
        View videoSurfaceView = playerView.getVideoSurfaceView();
        float scale = 1.0f;
        if (videoSurfaceView != null) {
            scale = videoSurfaceView.getScaleX();
        }
        playerActivity.zoomScale = scale;
        // For example, a scale of 1.5 shows "150.0 %" because the float product is concatenated as
        // is; with no surface view the scale is 1.0.
        playerView.setCustomErrorMessage((scale * 100) + " %");
        playerView.hideController();
        playerActivity.controllerHiddenForZoom = true;
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
