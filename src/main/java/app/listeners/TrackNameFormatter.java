/*
 * Names media tracks for the player's track UI. Both kinds start from Media3's
 * DefaultTrackNameProvider using the activity's resources. Kind 0 also prefixes a bracketed
 * resolution label taken from the format's height, while any other kind returns the default name
 * unchanged.
 */
package app.listeners;

import androidx.media3.common.Format;
import androidx.media3.ui.DefaultTrackNameProvider;
import androidx.media3.ui.TrackNameProvider;

import cc.seltefen.smart.ui.PlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TrackNameFormatter implements TrackNameProvider {
    public final int kind;
    public final PlayerActivity activity;

    @Override
    public final String getTrackName(Format format) {
        int kind = this.kind;
        PlayerActivity playerActivity = this.activity;
        switch (kind) {
            case 0: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                Intrinsics.checkNotNullParameter(format, "it");
                String trackName = new DefaultTrackNameProvider(playerActivity.getResources()).getTrackName(format);
                Intrinsics.checkNotNullExpressionValue(trackName, "DefaultTrackNameProvider…sources).getTrackName(it)");
                // prefix the track name with a resolution label derived from the video height
                int height = format.height;
                // Inside this case kind is 0, so it is reused as a flag for heights above 1440.
                if (height > 1440) {
                    kind = 1;
                }
                // Each label covers the heights up to its threshold: 2160 gives "4K", 1440 gives
                // "2K", and both 1080 and 721 give "1080p". An unknown height (Format.NO_VALUE,
                // -1) falls to "240p". For example, height 1080 with default name X gives "[1080p]
                // X".
                String label = kind != 0 ? "4K" : height > 1080 ? "2K" : height > 720 ? "1080p" : height > 480 ? "720\u0440" : height > 360 ? "480p" : height > 240 ? "360\u0440" : "240p";
                StringBuilder sb = new StringBuilder("[");
                sb.append(label);
                sb.append("] ");
                sb.append(trackName);
                return sb.toString();
            }
            default: {
                int defaultIndex = PlayerActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                Intrinsics.checkNotNullParameter(format, "it");
                String trackName = new DefaultTrackNameProvider(playerActivity.getResources()).getTrackName(format);
                Intrinsics.checkNotNullExpressionValue(trackName, "DefaultTrackNameProvider…sources).getTrackName(it)");
                return trackName;
            }
        }
    }

    public TrackNameFormatter(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }
}
