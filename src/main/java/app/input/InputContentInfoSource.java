package app.input;

import android.content.ClipDescription;
import android.net.Uri;

/** What ListenerAdapter.commitContent reads of an IME's content. */
public interface InputContentInfoSource {
    void requestPermission();

    Uri getLinkUri();

    ClipDescription getDescription();

    Object getInfo();

    Uri getContentUri();
}
