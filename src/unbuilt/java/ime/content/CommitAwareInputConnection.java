/*
 * Wraps an InputConnection so that committed rich content is first offered to a callback. On API
 * 25 and up with non-null info, the info is wrapped in an InputContentWrapper inside a
 * MultiTypeAdapter. Otherwise the callback gets null. If the callback returns false, the wrapped
 * connection's own commitContent runs.
 */
package ime.content;

import app.pelbenor.MultiCallback;
import app.pelbenor.MultiTypeAdapter;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class CommitAwareInputConnection extends InputConnectionWrapper {

    public final MultiCallback callback;

    public CommitAwareInputConnection(InputConnection inputConnection, MultiCallback multiCallback) {
        // Passing false makes the wrapped target fixed for this wrapper's whole life.
        super(inputConnection, false);
        callback = multiCallback;
    }

    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        MultiTypeAdapter contentInfoObj = inputContentInfo == null || Build.VERSION.SDK_INT < 25 ?
                null : new MultiTypeAdapter(9, new InputContentWrapper(inputContentInfo));
        boolean handled = callback.onCommitContent(contentInfoObj, i, bundle);
        if (handled) return true;
        else return super.commitContent(inputContentInfo, i, bundle);
    }
}
