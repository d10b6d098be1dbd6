/*
 * Builds the text the player view shows for a playback error: the error code's name on one line
 * and the exception's message on the next.
 */
package errors;

import android.util.Pair;

import androidx.media3.common.ErrorMessageProvider;
import androidx.media3.common.PlaybackException;

import cc.seltefen.smart.ui.PlayerActivity;

/** The player view's error text: the error's code name and message. */
public final class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {
    public final PlayerActivity activity;

    public PlayerErrorMessageProvider(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Pair<Integer, String> getErrorMessage(PlaybackException error) {
        return Pair.create(0, error.getErrorCodeName() + "\n" + error.getMessage());
    }
}
