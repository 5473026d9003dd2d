/*
 * Holds an item's id, name, numeric state and three long timestamps; a null name is stored as an
 * empty string.
 */
package app.data;

public final class ItemStatus {
    public final long createdAt;
    public final long id;
    public final long lastAccess;
    public final String name;
    public final int state;
    public final long updatedAt;

    public ItemStatus(long id, String name, int status, long created, long updated, long access) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.state = status;
        this.createdAt = created;
        this.updatedAt = updated;
        this.lastAccess = access;
    }

    /**
     * Only states 1, 2 and 3 count as active.
     */
    public final boolean isActive() {
        return this.state == 1 || this.state == 2 || this.state == 3;
    }
}
