package text;

import android.view.View;
import android.widget.EditText;

/**
 * Thin static wrappers around single platform calls.
 */
public abstract class PlatformCompat {

    public static void disableAutofill(EditText editText) {
        // This field is excluded from autofill.
        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }
}
