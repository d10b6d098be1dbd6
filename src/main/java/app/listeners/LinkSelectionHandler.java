/*
 * Answers a QualityDialog over link labels. The chosen row index picks a label, which becomes the
 * simple payload's current link, and the player reloads that link at its current position.
 */
package app.listeners;

import androidx.media3.exoplayer.ExoPlayer;

import cc.seltefen.smart.ui.PlayerActivity;

import java.util.List;

import kotlin.Unit;

import listeners.SelectionCallback;

/** Switches a simple payload to the chosen link label; keeps the position. */
public final class LinkSelectionHandler implements SelectionCallback {
    public final PlayerActivity activity;
    public final List<String> links;

    public LinkSelectionHandler(PlayerActivity activity, List<String> links) {
        this.activity = activity;
        this.links = links;
    }

    @Override
    public Unit invoke(Object row) {
        // The row arrives boxed as an Integer, and an index outside links throws.
        String label = links.get((Integer) row);
        activity.simpleInfo.setCurrent(label);
        ExoPlayer player = activity.player;
        if (player != null) {
            player.setMediaItem(activity.buildSimpleMediaItem(label), player.getCurrentPosition());
            player.prepare();
        }
        return Unit.INSTANCE;
    }
}
