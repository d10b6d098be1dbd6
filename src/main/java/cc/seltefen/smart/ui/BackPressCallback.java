/*
 * Handles back presses in the player. While the controller is fully shown, back only hides it, so
 * a second press closes the activity. The callback is enabled from construction.
 */
package cc.seltefen.smart.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.media3.ui.PlayerView;

/** The player's back press: hides a visible controller, else closes the player. */
public final class BackPressCallback extends OnBackPressedCallback {
    public final PlayerActivity activity;

    public BackPressCallback(PlayerActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        PlayerView view = activity.getBinding().playerView;
        if (view.isControllerFullyVisible()) {
            view.hideController();
        } else {
            activity.finish();
        }
    }
}
