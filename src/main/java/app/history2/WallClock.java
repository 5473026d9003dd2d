package app.history2;

import g3.a_2;

/**
 * Returns the current wall-clock time in milliseconds, boxed as a Long, from a().
 */
public final class WallClock extends h3.d_2 implements a_2 {
    public static final WallClock INSTANCE = new WallClock(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public final Object a() {
        return System.currentTimeMillis();
    }

    public WallClock(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
