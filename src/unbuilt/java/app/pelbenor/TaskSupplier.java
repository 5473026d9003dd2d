package app.pelbenor;

// Library member of the merged TaskSupplier (androidx.activity ComponentActivity's reportFullyDrawn
// lambda), moved out unchanged; the real library supplies it.
public final class TaskSupplier {
    public int kind;
    public Object source;

    public final Object a() {
        Object obj = this.source;

        switch (this.kind) {
            default:
                ((androidx.fragment.app.FragmentActivity) obj).reportFullyDrawn();
                return null;
        }
    }
}
