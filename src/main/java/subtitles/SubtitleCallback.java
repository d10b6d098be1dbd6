package subtitles;

import androidx.media3.common.Format;
import androidx.media3.ui.TrackNameProvider;

/** A subtitle track's name: its label, else its language, else a plain word. */
public final class SubtitleCallback implements TrackNameProvider {
    @Override
    public String getTrackName(Format format) {
        return format.label != null ? format.label : format.language != null ? format.language : "Субтитры";
    }
}
