package app.data;

/** A private bookmark saved by the browser's star: id, canonical URL, title and PNG data-URL icon. */
public final class SavedSite {
    public final String id;
    public final String url;
    public final String title;
    public final String icon;

    public SavedSite(String id, String url, String title, String icon) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.icon = icon;
    }
}
