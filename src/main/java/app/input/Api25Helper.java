/*
 * Keeps the construction of InputContentInfo, a class added in API 25, in a class of its own;
 * calling ensureLoaded does nothing.
 */
package app.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** InputContentInfo, a class of API 25. */
public final class Api25Helper {
    public static void ensureLoaded() {
    }

    public static InputContentInfo create(Uri contentUri, ClipDescription description, Uri linkUri) {
        return new InputContentInfo(contentUri, description, linkUri);
    }
}
