package app.data;

/** A site to open or pin: its URL and title. */
public final class SiteEntry {
    public final String url;
    public final String title;

    public SiteEntry(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String id = "";
    public String host = "";
    public long timestamp;

    /** A history row: its id, URL, title, lower-case host and visit time. */
    public SiteEntry(String id, String url, String title, String host, long timestamp) {
        this(url, title);
        this.id = id;
        this.host = host;
        this.timestamp = timestamp;
    }
}
