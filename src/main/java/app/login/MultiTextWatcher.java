/*
 * Text watcher that reacts only in onTextChanged and sends each edit to one of three fragments
 * chosen by kind; the target must have the type that kind expects, or the cast fails.
 */
package app.login;

import android.text.Editable;
import android.text.TextWatcher;

import app.feedback.FeedbackFragment;
import app.search.SearchFragment;

// Forwards text changes to the target selected by kind.
public final class MultiTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public MultiTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Kind 0 saves the login state, kind 1 submits feedback on every keystroke, and kind 2
        // refreshes search suggestions with the full current text; any other kind does nothing.
        switch (kind) {
            case 0:
                ((LoginFragment2) target).saveState();
                return;
            case 1:
                ((FeedbackFragment) target).submitFeedback();
                return;
            case 2:
                ((SearchFragment) target).updateSuggestions(s.toString(), true);
                return;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
