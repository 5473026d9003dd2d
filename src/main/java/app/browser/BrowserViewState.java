/*
 * An immutable snapshot of what the browser screen shows: the URL, title, loading flag, error
 * kind, URL to retry and whether a page has finished. NavigationTracker builds each new snapshot
 * from the previous one through copy$default, and equals compares all six fields.
 */
package app.browser;

import java.util.Objects;

public final class BrowserViewState {
    public final String currentUrl;
    public final String title;
    public final boolean isLoading;
    public final BrowserErrorKind error;
    public final String retryUrl;
    public final boolean hasCommittedDocument;

    public BrowserViewState(String currentUrl, String title, boolean isLoading, BrowserErrorKind error, String retryUrl, boolean hasCommittedDocument) {
        this.currentUrl = currentUrl;
        this.title = title;
        this.isLoading = isLoading;
        this.error = error;
        this.retryUrl = retryUrl;
        this.hasCommittedDocument = hasCommittedDocument;
    }

    // each set bit of mask keeps the existing value instead of the argument
    public static BrowserViewState copy$default(BrowserViewState viewState, String currentUrl, String title, boolean isLoading, BrowserErrorKind error, String retryUrl, int mask) {
        // Bits are 1 currentUrl, 2 title, 4 isLoading, 8 error and 16 retryUrl, and bit 32 is
        // never read. For example, mask 62 = 32+16+8+4+2 keeps everything but currentUrl.
        String newCurrentUrl = (mask & 1) != 0 ? viewState.currentUrl : currentUrl;
        String newTitle = (mask & 2) != 0 ? viewState.title : title;
        boolean newIsLoading = (mask & 4) != 0 ? viewState.isLoading : isLoading;
        BrowserErrorKind newError = (mask & 8) != 0 ? viewState.error : error;
        String newRetryUrl = (mask & 16) != 0 ? viewState.retryUrl : retryUrl;
        // hasCommittedDocument has neither a parameter nor a mask bit, so copies always carry it
        // over and only the constructor can set it.
        boolean newHasCommittedDocument = viewState.hasCommittedDocument;
        return new BrowserViewState(newCurrentUrl, newTitle, newIsLoading, newError, newRetryUrl, newHasCommittedDocument);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BrowserViewState)) {
            return false;
        }
        BrowserViewState state = (BrowserViewState) obj;
        if (!Objects.equals(this.currentUrl, state.currentUrl)) {
            return false;
        }
        if (!Objects.equals(this.title, state.title)) {
            return false;
        }
        if (this.isLoading != state.isLoading) {
            return false;
        }
        if (this.error != state.error) {
            return false;
        }
        if (!Objects.equals(this.retryUrl, state.retryUrl)) {
            return false;
        }
        return this.hasCommittedDocument == state.hasCommittedDocument;
    }

    @Override
    public final int hashCode() {
        // title and currentUrl must be non-null here, while a null error or retryUrl hashes as 0.
        int hash = (((((this.title.hashCode() + (this.currentUrl.hashCode() * 31)) * 31) + Boolean.hashCode(this.isLoading)) * 31) + (this.error == null ? 0 : this.error.hashCode())) * 31;
        String retry = this.retryUrl;
        return Boolean.hashCode(this.hasCommittedDocument) + ((hash + (retry != null ? retry.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "BrowserViewState(currentUrl=" + this.currentUrl + ", title=" + this.title + ", isLoading=" + this.isLoading + ", error=" + this.error + ", retryUrl=" + this.retryUrl + ", hasCommittedDocument=" + this.hasCommittedDocument + ")";
    }
}
