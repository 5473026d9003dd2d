// Library kind of the merged app.applock.DialogClickListener (zxing-embedded CaptureManager's finish button).
import scanner.ScanHost;
            default:
                ((ScanHost) this.target).activity.finish();
                return;
