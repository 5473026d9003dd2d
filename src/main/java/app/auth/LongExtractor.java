/*
 * Maps an object to a long key chosen by kind: a File's last-modified time for kind 0, an
 * AccountItem's time for kind 1, and a SiteEntry's timestamp for kind 2 and any other kind. An
 * argument of the wrong type throws ClassCastException.
 */
package app.auth;

import java.io.File;
import java.util.function.ToLongFunction;

import app.data.AccountItem;
import app.data.SiteEntry;

public final class LongExtractor implements ToLongFunction {
    public final int kind;

    public LongExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public long applyAsLong(Object arg0) {
        return switch (kind) {
            case 0 -> {
                File f = (File) arg0;
                yield f.lastModified();
            }
            case 1 -> {
                AccountItem item = (AccountItem) arg0;
                yield item.time;
            }
            case 2 -> {
                SiteEntry entry = (SiteEntry) arg0;
                yield entry.timestamp;
            }
            default -> {
                SiteEntry entry = (SiteEntry) arg0;
                yield entry.timestamp;
            }
        };
    }
}
