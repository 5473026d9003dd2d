/*
 * Creates threads for executors, naming each after the kind fixed at construction.
 */
package app.pelbenor;

import java.util.concurrent.ThreadFactory;

public final class BrowserThreadFactory implements ThreadFactory {
  public final int kind;

  public BrowserThreadFactory(int kind) {
    this.kind = kind;
  }

  @Override public Thread newThread(Runnable runnable) {
    // Kinds 0, 1 and 2 each get their own thread name, and any other kind, negative included,
    // falls to the store name. Every thread is a daemon, so these threads never keep the process
    // alive by themselves.
    switch (kind) {
      case 0:
        Thread privateBookmarks = new Thread(runnable, "aib-private-bookmarks");
        privateBookmarks.setDaemon(true);
        return privateBookmarks;
      case 1:
        Thread downloads = new Thread(runnable, "aib-downloads");
        downloads.setDaemon(true);
        return downloads;
      case 2:
        Thread avatar = new Thread(runnable, "native-avatar");
        avatar.setDaemon(true);
        return avatar;
      default:
        Thread store = new Thread(runnable, "pelbenor-store");
        store.setDaemon(true);
        return store;
    }
  }
}
