/*
 * Clears a PlayerView's custom error message when run, which removes a temporary text label.
 * QualityClickListener posts one of these with a one-second delay after showing a resize-mode
 * label, so the label is cleared later on the view's own thread.
 */
package app.listeners;

import androidx.media3.ui.PlayerView;

import cc.seltefen.smart.ui.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorMessageResetTask implements Runnable {
    public final int kind;
    public final PlayerView playerView;

    public ErrorMessageResetTask(PlayerView playerView, int kind) {
        this.kind = kind;
        this.playerView = playerView;
    }

    @Override
    public final void run() {
        // Every value of kind, including values not listed, ends in the same
        // setCustomErrorMessage(null) call, so the kind passed in does not change the outcome.
        int kind = this.kind;
        PlayerView playerView = this.playerView;
        switch (kind) {
            case 0: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerView, "$this_apply");
                playerView.setCustomErrorMessage(null);
                return;
            }
            case 1: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerView, "$this_apply");
                playerView.setCustomErrorMessage(null);
                return;
            }
            default:
                Intrinsics.checkNotNullParameter(playerView, "$this_apply");
                playerView.setCustomErrorMessage(null);
                return;
        }
    }
}
