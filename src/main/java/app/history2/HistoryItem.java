/*
 * Stores one visit: its id, URL, title and visit time in milliseconds. StateUpdateTask builds a
 * new item for each visit and reuses the id of any stored item with the same URL. Equality and
 * hash cover all four fields, and hashCode calls hashCode on id, url and title, so it needs them
 * non-null.
 */
package app.history2;

import java.util.Objects;

public final class HistoryItem {
    public final String id;
    public final String title;
    public final String url;
    /**
     * StateUpdateTask keeps each new value strictly after the newest stored one by raising it to
     * that value plus one.
     */
    public final long visitedAtMs;

    public HistoryItem(String id, String url, String title, long visitedAtMs) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.visitedAtMs = visitedAtMs;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof HistoryItem)) {
                return false;
            }
            HistoryItem historyItem = (HistoryItem) obj;
            if (!Objects.equals(this.id, historyItem.id) || !Objects.equals(this.url, historyItem.url) || !Objects.equals(this.title, historyItem.title) || this.visitedAtMs != historyItem.visitedAtMs) {
                return false;
            }
            return true;
        }
        return true;
    }

    public final int hashCode() {
        int result = this.id.hashCode() * 31;
        result = (this.url.hashCode() + result) * 31;
        result = (this.title.hashCode() + result) * 31;
        return Long.hashCode(this.visitedAtMs) + result;
    }

    public final String toString() {
        return "HistoryItem(id=" + this.id + ", url=" + this.url + ", title=" + this.title + ", visitedAtMs=" + this.visitedAtMs + ")";
    }
}
