package app.privacy;

import core.ErrorResult;
import core.LazyHolder;

import lazyinit.Initializer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the user's privacy consent from a lazily created SharedPreferences store.
 */
public final class PrivacyPrefs {
    public final Context context;
    public final LazyHolder store$delegate;

    public PrivacyPrefs(Context context) {
        this.context = context;
        Initializer initializer = new Initializer(1, this);
        this.store$delegate = new LazyHolder(initializer);
    }

    /**
     * Any failure, including one while creating the store, counts as not accepted, so consent is
     * never assumed.
     */
    public final boolean isAccepted() {
        Object result;
        try {
            result = ((SharedPreferences) this.store$delegate.get()).getBoolean("accepted", false);
        } catch (Throwable error) {
            result = new ErrorResult(error);
        }
        Boolean fallback = Boolean.FALSE;
        if (result instanceof ErrorResult) {
            result = fallback;
        }
        return ((Boolean) result).booleanValue();
    }
}
