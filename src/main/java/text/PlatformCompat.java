package text;

import android.widget.EditText;

/**
 * Thin static wrappers around single platform calls.
 */
public abstract class PlatformCompat {

    public static void disableAutofill(EditText editText) {
        // 2 is View.IMPORTANT_FOR_AUTOFILL_NO, which excludes this field from autofill.
        editText.setImportantForAutofill(2);
    }
}
