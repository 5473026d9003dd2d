/*
 * Two-mode predicate. A nonzero mode matches a Bookmark whose category equals the TodayFragment
 * target's selected category. Mode 0 matches a SavedSite whose id is in the target HashSet.
 */
package app.auth;

import app.data.Bookmark;
import app.data.SavedSite;
import app.search.TodayFragment;

import java.util.HashSet;
import java.util.function.Predicate;

public final class RemoveMatchPredicate implements Predicate {
    public final int mode;
    public final Object target;

    public RemoveMatchPredicate(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean test(Object site) {
        return mode != 0 ? ((Bookmark) site).category == ((TodayFragment) target).selectedCategory : ((HashSet) target).contains(((SavedSite) site).id);
    }
}
