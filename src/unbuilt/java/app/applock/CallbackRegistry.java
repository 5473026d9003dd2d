package app.applock;

import androidx.fragment.app.G_2;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.FunctionReferenceImpl;

// Library members of the merged CallbackRegistry (androidx.activity.OnBackPressedCallback internals
// and the FragmentManager callback, mode 1); the real OnBackPressedCallback supplies them.
public final class CallbackRegistry {
    public FunctionReferenceImpl callback;
    public boolean enabled;
    public int mode;
    public G_2 owner;
    /**
     * The list is copy-on-write, so listeners can change while another thread iterates, without a
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList listeners;

    /**
     * This constructor starts disabled with mode 1; the BackCallbackOwner constructor starts
     * enabled with the given mode.
     */
    public CallbackRegistry(G_2 g_2) {
        this(false);
        this.mode = 1;
        this.owner = g_2;
    }

    public CallbackRegistry(boolean z) {
        this.enabled = z;
        this.listeners = new CopyOnWriteArrayList();
    }
}
