/*
 * Closes the scanner screen when a dialog button is pressed: onClick casts target to ScanHost and
 * finishes its activity.
 */
package app.applock;
// Library kind of the merged app.applock.DialogClickListener (zxing-embedded CaptureManager's finish button).
import android.content.DialogInterface;
import scanner.ScanHost;
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public int kind;
    public Object target;
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The switch has only a default branch, so every kind value takes the same path.
        switch (this.kind) {
            default:
                ((ScanHost) this.target).activity.finish();
                return;
        }
    }
}
