package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;

/** View binding of layout player_activity (generated in a Gradle build). */
public final class ActivityPlayerBinding {
    public final ConstraintLayout root;
    public final PlayerView playerView;

    public ActivityPlayerBinding(ConstraintLayout root, PlayerView playerView) {
        this.root = root;
        this.playerView = playerView;
    }
}
