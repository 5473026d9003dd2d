package app.pelbenor;

// Library member of the merged TaskSupplier (androidx.activity ComponentActivity's reportFullyDrawn
// lambda), moved out unchanged; the real library supplies it.
public final class TaskSupplier {
    public final Object a() {
        switch (this.kind) {
            default:
                ((androidx.fragment.app.FragmentActivity) obj).reportFullyDrawn();
        }
    }
}
