/*
 * Clears the controller's dialog reference when the bookmark dialog is dismissed, because the
 * toolbar opens a new dialog only while that reference is null.
 */
package app.browser;

import android.content.DialogInterface;

public final class BookmarkDismissListener implements DialogInterface.OnDismissListener {
    public final BookmarkController controller;

    public BookmarkDismissListener(BookmarkController bookmarkController) {
        this.controller = bookmarkController;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.controller.dialog = null;
    }
}
