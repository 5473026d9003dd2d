/*
 * Holds the URL and title of a loaded page, which BrowserActivityCallback records in history.
 * equals and hashCode both use the two fields.
 */
package app.browser;

import kotlin.jvm.internal.Intrinsics;

public final class LoadedPage {
    public final String title;
    public final String url;

    public LoadedPage(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadedPage)) {
            return false;
        }
        LoadedPage loadedPage = (LoadedPage) obj;
        if (!Intrinsics.areEqual(this.url, loadedPage.url) || !Intrinsics.areEqual(this.title, loadedPage.title)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes url.hashCode() * 31 + title.hashCode(). Both fields must be non-null here, or a
        // NullPointerException is thrown.
        return this.title.hashCode() + (this.url.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "BrowserLoadedPage(url=" + this.url + ", title=" + this.title + ")";
    }
}
