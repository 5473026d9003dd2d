package app.storage;

import java.io.File;

/**
 * One offline web package under &lt;sdkDir&gt;/offline_packages/&lt;name&gt;, as read from its
 * __state.json: version, source ("assets" by default) and a state code (3 = index.html missing).
 */
public final class OfflinePackage {
    public final File directory;
    public final String name;
    public String version;
    public String source;
    public int state;

    public OfflinePackage(File directory, String name) {
        this.directory = directory;
        this.name = name;
    }
}
