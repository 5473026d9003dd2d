/*
 * Hides the soft keyboard when the search field reports the IME Done action, and leaves every
 * other editor action to the TextView.
 */
package app.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final SearchFragment host;
    public final Context ctx;

    public EditorActionHandler(SearchFragment host, Context ctx) {
        this.host = host;
        this.ctx = ctx;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false passes other actions back for default handling; returning true for Done
        // marks the event consumed once the keyboard is hidden from the search input's window.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false;
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(host.searchInput.getWindowToken(), 0);
        return true;
    }
}
