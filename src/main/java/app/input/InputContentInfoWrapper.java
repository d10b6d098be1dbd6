/*
 * Adapts the platform InputContentInfo to the InputContentInfoSource interface, forwarding each
 * call to the held object. getInfo returns that raw object for code that needs the platform type.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements InputContentInfoSource {
    public final InputContentInfo info;

    /**
     * The argument is cast, so anything that is not an InputContentInfo throws ClassCastException
     * here.
     */
    public InputContentInfoWrapper(Object obj) {
        this.info = (InputContentInfo) obj;
    }

    public InputContentInfoWrapper(Uri uri, ClipDescription clipDescription, Uri uri2) {
        // Api25Helper is loaded first, then builds the platform object from the content URI,
        // description and link URI.
        Api25Helper.ensureLoaded();
        this.info = Api25Helper.create(uri, clipDescription, uri2);
    }

    @Override
    public final void requestPermission() {
        this.info.requestPermission();
    }

    @Override
    public final Uri getLinkUri() {
        return this.info.getLinkUri();
    }

    @Override
    public final ClipDescription getDescription() {
        return this.info.getDescription();
    }

    @Override
    public final Object getInfo() {
        return this.info;
    }

    @Override
    public final Uri getContentUri() {
        return this.info.getContentUri();
    }
}
