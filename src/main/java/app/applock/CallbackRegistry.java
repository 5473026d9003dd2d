package app.applock;

import androidx.fragment.app.G_2;

import java.util.concurrent.CopyOnWriteArrayList;

import back.BackCallbackOwner;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CallbackRegistry {
    public FunctionReferenceImpl callback;
    public int mode;
    public boolean enabled;
    /**
     * The list is copy-on-write, so listeners can change while another thread iterates, without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList listeners;
    public Object owner;

    /**
     * This constructor starts disabled with mode 1; the BackCallbackOwner constructor starts
     * enabled with the given mode.
     */
    public CallbackRegistry(G_2 g_2) {
        this(false);
        this.mode = 1;
        this.owner = g_2;
    }

    public CallbackRegistry(BackCallbackOwner backCallbackOwner, int i) {
        this(true);
        this.mode = i;
        this.owner = backCallbackOwner;
    }

    public CallbackRegistry(boolean z) {
        this.enabled = z;
        this.listeners = new CopyOnWriteArrayList();
    }
}
