/*
 * Reacts to each text change by treating target as a search view, whatever kind holds: it stores
 * the current text, passes its non-emptiness to v, sets two child visibilities, then calls r and
 * u.
 */
package app.login;
// Library members cut from src/main/java/app/login/MultiTextWatcher.java (not built)
import android.text.TextUtils;
import android.text.TextWatcher;
import androidx.appcompat.widget.SearchView;

public final class MultiTextWatcher implements TextWatcher {
    public int kind;
    public Object target;
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            default:
                SearchView searchView = (SearchView) target;
                searchView.e0 = searchView.v.getText();
                boolean isEmpty = TextUtils.isEmpty(searchView.e0);
                searchView.v(!isEmpty);
                // 8 is View.GONE and 0 is View.VISIBLE: with d0 true, T false and empty text, A is
                // hidden and C shown; otherwise C is hidden.
                int visibility = 8;
                if (searchView.d0 && !searchView.T && isEmpty) {
                    searchView.A.setVisibility(8);
                    visibility = 0;
                }
                searchView.C.setVisibility(visibility);
                searchView.r();
                searchView.u();
                s.toString();
                return;
        }
    }
}
