/*
 * Holds one bookmark's string fields, a category and a pinned flag, with value equality over all
 * nine fields.
 */
package app.data;

import java.util.Objects;

public final class Bookmark {
    public final String id;
    public final String title;
    public final String url;
    public final String favicon;
    public final String folder;
    public final String tag;
    public final String icon;
    public final Category category;
    public final boolean pinned;

    public Bookmark(String id, String title, String url, Category category, String icon, String favicon, String folder, String tag, boolean pinned) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.category = category;
        this.icon = icon;
        this.favicon = favicon;
        this.folder = folder;
        this.tag = tag;
        this.pinned = pinned;
    }

    /**
     * Copies id, url, title, tag and pinned into an AccountItem, passing false and 0L for the two
     * values a bookmark doesn't carry.
     */
    public final AccountItem toHistoryItem() {
        return new AccountItem(this.id, this.url, this.title, false, 0L, this.tag, this.pinned);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Bookmark)) {
            return false;
        }
        Bookmark b = (Bookmark)obj;
        // Category is compared with ==, which is exact for enum constants; hashCode hashes the
        // same nine fields, so equal bookmarks hash alike.
        return this.id.equals(b.id) && this.title.equals(b.title) && this.url.equals(b.url) && this.category == b.category && this.icon.equals(b.icon) && this.favicon.equals(b.favicon) && this.folder.equals(b.folder) && this.tag.equals(b.tag) && this.pinned == b.pinned;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.id, this.title, this.url, this.category, this.icon, this.favicon, this.folder, this.tag, this.pinned);
    }
}
