/*
 * Wraps an editor's InputConnection so that content committed by an input method goes first to
 * ListenerAdapter.commitContent. Only when the adapter does not accept it does the call fall back
 * to the wrapped connection.
 */
package app.input;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import support.ContentInfoHolder;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final ListenerAdapter adapter;

    public ContentCommitConnection(InputConnection inputConnection, ListenerAdapter listenerAdapter) {
        // Passing false makes the wrapper non-mutable, so its target cannot be replaced later.
        super(inputConnection, false);
        this.adapter = listenerAdapter;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        // The platform object is wrapped only on API 25 and later, and only when the info is
        // non-null. Otherwise holder is null.
        ContentInfoHolder holder = inputContentInfo != null && Build.VERSION.SDK_INT >= 25 ? new ContentInfoHolder(13, new InputContentInfoWrapper(inputContentInfo)) : null;
        // A true answer from the adapter ends the call, so the wrapped connection never sees that
        // content.
        if (adapter.commitContent(holder, flags, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
