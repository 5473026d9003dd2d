package app.auth;

import java.util.function.Consumer;

/** Consumer for results that need no handling, such as best-effort logout calls. */
public final class NoOpConsumer implements Consumer {
    /**
     * kind is stored but never read; every instance ignores its argument.
     */
    public final int kind;

    public NoOpConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object ignored) {
    }
}
