package app.data;

/**
 * One teen-mode site from the bundled list (SdkUtils.parseBrowserList): its id, URL, Chinese and
 * English titles and the glyph shown as its icon.
 */
public final class Credentials {
    public final String id;
    public final String url;
    public final String zhTitle;
    public final String enTitle;
    public final String icon;

    public Credentials(String id, String url, String zhTitle, String enTitle, String icon) {
        this.id = id;
        this.url = url;
        this.zhTitle = zhTitle;
        this.enTitle = enTitle;
        this.icon = icon;
    }
}
