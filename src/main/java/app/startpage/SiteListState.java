/*
 * Immutable snapshot of start page data published by SiteListViewModel: the bookmark store, a
 * copied read-only site list, and loading, offline and failed flags. filterSites() returns a new
 * list sorted by a long key in descending order, with a second comparator breaking ties. That list
 * is limited to one category when one is given, and entries with a duplicate key are removed.
 */
package app.startpage;

import app.auth.LongExtractor;
import app.data.Bookmark;
import app.data.BookmarkStore;
import app.data.Category;
import app.data.ErrorRecorder;
import app.data.SiteEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class SiteListState {
    public final BookmarkStore repository;
    public final List sites;
    public final boolean loading;
    public final boolean offline;
    public final boolean failed;

    public SiteListState(BookmarkStore bookmarkStore, List list, boolean loading, boolean offline, boolean failed) {
        this.repository = bookmarkStore;
        // Copying before wrapping means later changes to the caller's list do not show up in this
        // snapshot.
        this.sites = Collections.unmodifiableList(new ArrayList(list));
        this.loading = loading;
        this.offline = offline;
        this.failed = failed;
    }

    public final ArrayList filterSites(Category category) {
        BookmarkStore bookmarkStore = this.repository;
        bookmarkStore.getClass();
        ArrayList arrayList = new ArrayList(this.sites);
        // Sorting before deduplication means that, among entries sharing a key, the one ranked
        // first by this order is kept.
        arrayList.sort(Comparator.comparingLong(new LongExtractor(2)).reversed().thenComparing(new ErrorRecorder(1)));
        ArrayList arrayList2 = new ArrayList();
        HashSet hashSet = new HashSet();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            SiteEntry siteEntry = (SiteEntry) it.next();
            // A null category keeps every entry; otherwise an entry without a bookmark counts as
            // WEB.
            if (category != null) {
                Bookmark findByUrl = bookmarkStore.findByUrl(siteEntry.url);
                if ((findByUrl == null ? Category.WEB : findByUrl.category) != category) {
                    continue;
                }
            }
            // Key used to drop duplicates: the normalized URL, or the bookmark's group/id when filtering by category.
            String normalize = BookmarkStore.normalize(siteEntry.url);
            Bookmark findByUrl2 = bookmarkStore.findByUrl(siteEntry.url);
            if (findByUrl2 != null) {
                String str = findByUrl2.icon;
                if (category != null) {
                    // With a category, two bookmarks with icon "mail" both become "group:mail" and
                    // only the first is kept; a bookmark with an empty icon uses "id:" plus its
                    // id.
                    normalize = str.isEmpty() ? "id:" + findByUrl2.id : "group:".concat(str);
                }
            }
            if (hashSet.add(normalize)) {
                arrayList2.add(siteEntry);
            }
        }
        return arrayList2;
    }
}
