/*
 * Predicate over SavedSite entries. A nonzero mode compares id with the site's id, and mode 0
 * compares it with the site's url.
 */
package app.auth;

import app.data.SavedSite;

import java.util.function.Predicate;

public final class MatchIdPredicate implements Predicate {
    public final int mode;
    public final String id;

    public MatchIdPredicate(int mode, String id) {
        this.mode = mode;
        this.id = id;
    }

    @Override
    public boolean test(Object site) {
        return mode != 0 ? ((SavedSite) site).id.equals(id) : ((SavedSite) site).url.equals(id);
    }
}
