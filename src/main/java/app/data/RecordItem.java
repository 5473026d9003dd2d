package app.data;

/** An item identified by its key. */
public final class RecordItem {
    public final String key;

    public RecordItem(String key) {
        this.key = key;
    }
}
