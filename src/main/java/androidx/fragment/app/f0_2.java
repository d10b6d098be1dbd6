package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;
import androidx.media3.ui.PlayerView;

import cc.seltefen.smart.ui.PlayerActivity;

/** The player's back press: hides a visible controller, else closes the player. */
public final class f0_2 extends OnBackPressedCallback {
    public final PlayerActivity activity;

    public f0_2(PlayerActivity activity) {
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
