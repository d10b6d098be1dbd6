/*
 * Answers a QualityDialog over PlayInfo qualities by storing the chosen index and reloading media
 * at the current position.
 */
package app.listeners;

import androidx.media3.exoplayer.ExoPlayer;

import cc.seltefen.smart.ui.PlayerActivity;

import kotlin.Unit;

import listeners.QualityCallback;

/** Switches to the chosen quality: the playlist for series, else the single item; keeps the position. */
public final class QualitySelectionHandler implements QualityCallback {
    public final PlayerActivity activity;

    public QualitySelectionHandler(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object row) {
        int index = (Integer) row;
        ExoPlayer player = activity.player;
        if (player != null) {
            // The position is read before new items are set and then passed to them, so playback
            // resumes where it was.
            long position = player.getCurrentPosition();
            activity.qualityIndex = index;
            // Series that are not torrents rebuild the whole playlist and keep the current episode
            // index; every other case gets a single item for the chosen index.
            if (activity.playInfo.getOptions().is_series() && activity.isNotTorrent) {
                player.setMediaItems(activity.buildPlaylistItems(), player.getCurrentMediaItemIndex(), position);
            } else {
                player.setMediaItem(activity.buildMediaItem(index), position);
            }
            player.prepare();
        }
        return Unit.INSTANCE;
    }
}
