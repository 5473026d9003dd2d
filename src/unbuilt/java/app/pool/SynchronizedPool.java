/*
 * Subclass of b, built with super(12), that runs the inherited a and c inside one private lock, so
 * calls from different threads take turns.
 */
package app.pool;

import I.b;

public final class SynchronizedPool extends b {
    public final Object lock;

    public SynchronizedPool() {
        super(12);
        this.lock = new Object();
    }

    @Override
    public final Object a() {
        Object item;
        synchronized (this.lock) {
            item = super.a();
        }
        return item;
    }

    @Override
    public final boolean c(Object obj) {
        boolean released;
        synchronized (this.lock) {
            released = super.c(obj);
        }
        return released;
    }
}
