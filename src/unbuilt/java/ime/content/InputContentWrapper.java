/*
 * Adapts the platform InputContentInfo to the ContentInfo2 interface by forwarding each call. It
 * can wrap an existing object, which must be an InputContentInfo or the cast fails. It can also
 * build a new one from a content URI, description and link URI.
 */
package ime.content;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentWrapper implements ContentInfo2 {

    public final InputContentInfo contentInfo;

    public InputContentWrapper(Object obj) {
        contentInfo = (InputContentInfo) obj;
    }

    @Override
    public final Object getInputContentInfo() {
        return contentInfo;
    }

    @Override
    public final Uri getContentUri() {
        return contentInfo.getContentUri();
    }

    @Override
    public final void requestPermission() {
        // The platform call requests temporary read access to the content URI.
        contentInfo.requestPermission();
    }

    @Override
    public final Uri getLinkUri() {
        return contentInfo.getLinkUri();
    }

    @Override
    public final ClipDescription getDescription() {
        return contentInfo.getDescription();
    }

    public InputContentWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
        contentInfo = new InputContentInfo(contentUri, description, linkUri);
    }

}
