package app.data;

/**
 * One site row of a list (My sites, Today, a category, Discover): id, url and title, whether it
 * is saved in My sites, its time or position, a tag (blurb) and whether it is pinned (sponsored).
 */
public final class AccountItem {
    public final String id;
    public final String url;
    public final String title;
    public final boolean isSaved;
    public final long time;
    public final String tag;
    public final boolean pinned;

    public AccountItem(String id, String url, String title, boolean isSaved, long time, String tag, boolean pinned) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.isSaved = isSaved;
        this.time = time;
        this.tag = tag;
        this.pinned = pinned;
    }

    /** An entry with only url and title. */
    public static AccountItem fromEntry(SiteEntry entry) {
        return new AccountItem("", entry.url, entry.title, false, 0L, "", false);
    }

    /** The title, or the URL when the title is blank. */
    public final String getTitle() {
        return title == null || title.trim().isEmpty() ? url : title;
    }

    public final String displayTitle() {
        return getTitle();
    }

    public final SiteEntry toSiteEntry() {
        return new SiteEntry(url, title);
    }
}
