/*
 * Holds two untyped slots, primary and secondary, plus a kind tag, and serves many unrelated jobs.
 * Each constructor sets the tag and fills the slots with the objects one job needs, and each
 * instance method casts the slots back to those types. A method therefore fits only an instance
 * built by the matching constructor; on another kind its casts throw ClassCastException. The jobs
 * include span deletion on key presses, action-mode preparation and teardown, typeface callbacks,
 * pending-result flushing, bottom-sheet window insets, fragment back-event forwarding, glyph
 * caching, gradient data, key=value string building and EditText span setup.
 */
package app.storage;
import app.pelbenor.ActionChip;
import fonts.CallbackExecutor;
import fonts.ExploreRunnable;
import fonts.FailureRunnable;
import views.InsetsImpl;
import views.InsetsListener;
import views.InsetsWrapper;
import views.MetadataTable;
import views.PropertyAnimator;
import views.ViewAttachHelper;
import views.ViewTags;
import widgets.PaddingSnapshot;
import widgets.ViewUtil;
import compat.CompatDelegate;
import compat.FadeOutListener;
import modes.ActionModeWrapper;
import modes.BaseActionMode;
import menus.Subscription;
import menus.WrappedMenu;
import maps.SimpleMap;
import signals.CancelListener;
import events.CompletionListener;
import events.ResultSink;
import pending.PendingEvent;
import dispatch.TypefaceTask;
import config.Options;
import textinput.SpanEditableFactory;
import textinput.SpanTextWatcher;
import glyphs.DefaultProvider;
import graphics.EdgeInsets;
import graphics.PaintHelper;
import sheets.SheetInsetsState;
import results.RefreshCallback;
import androidx.emoji2.text.d_2;
import androidx.emoji2.text.h_2;
import androidx.emoji2.text.n_2;
import androidx.emoji2.text.v_2;
import androidx.fragment.app.G_2;
import androidx.fragment.app.Q_2;
import androidx.fragment.app.q_2;
import androidx.fragment.app.t_2;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import android.animation.Animator;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;


// Library members cut unchanged from src/main/java/app/storage/StorageHelper.java (not built).
class StorageHelper implements CompletionListener, InsetsListener, CancelListener {
    /**
     * Records which constructor built the instance. Only toString reads it, so the caller must
     * match every other method to the right constructor.
     */
    private int kind;
    private Object primary;
    private Object secondary;

    /**
     * Deletes a whole v_2 span in one key press instead of one char. It acts only with no modifier
     * keys and a collapsed cursor, and it deletes the first span that qualifies: forward delete
     * with the cursor at the span's start, backspace with the cursor at the span's end, or a
     * cursor strictly inside. Example: with a span from 4 to 6 and the cursor at 6, backspace
     * deletes 4 to 6, but forward delete finds no match and returns false, so the key takes its
     * normal path.
     */
    public static boolean deleteSpanOnKey(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        if (!KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        v_2[] spans = (v_2[]) editable.getSpans(selectionStart, selectionEnd, v_2.class);
        if (spans != null && spans.length > 0) {
            for (v_2 span : spans) {
                int start = editable.getSpanStart(span);
                int end = editable.getSpanEnd(span);
                if ((forwardDelete && start == selectionStart) || ((!forwardDelete && end == selectionStart) || (selectionStart > start && selectionStart < end))) {
                    editable.delete(start, end);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests fresh insets for the subDecor, then hands the wrapped mode and a wrapped menu to
     * the stored callback. Wrapped menus are cached per raw menu, so repeated prepares reuse one
     * WrappedMenu instead of building a new one each time.
     */
    public boolean prepareActionMode(BaseActionMode actionMode, Menu menu) {
        ViewGroup viewGroup = ((CompatDelegate) this.secondary).subDecor;
        WeakHashMap registry = ViewTags.registry;
        ViewAttachHelper.requestInsets(viewGroup);
        ActionChip actionChip = (ActionChip) this.primary;
        ActionMode.Callback callback = (ActionMode.Callback) actionChip.payload;
        ActionModeWrapper wrapper = actionChip.wrap(actionMode);
        SimpleMap menus = (SimpleMap) actionChip.cache;
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new WrappedMenu((Context) actionChip.context, (Subscription) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu);
    }

    /**
     * Status 0 posts the typeface through a TypefaceTask; any other status posts a FailureRunnable
     * carrying that status. Either outcome goes to the executor rather than running inline here.
     */
    public void onTypefaceResult(ExploreRunnable fontResult) {
        CallbackExecutor executor;
        MultiHandler multiHandler = (MultiHandler) this.primary;
        executor = (CallbackExecutor) this.secondary;
        int status = fontResult.status;
        if (status == 0) {
            executor.execute(new TypefaceTask(multiHandler, 1, fontResult.typeface));
            return;
        }
        executor.execute(new FailureRunnable(multiHandler, status, 0));
    }

    /**
     * Copies both maps under their own locks and iterates the copies with no lock held. Callbacks
     * may therefore change the originals, as onEvent does when it removes a sink, without breaking
     * these loops. Entries whose Boolean value is false are skipped unless all is true. Pending
     * results receive the status first, then each sink receives a RefreshCallback wrapping it.
     */
    public void flushPendingResults(boolean all, Status status) {
        HashMap pendingResults;
        synchronized ((Map) this.primary) {
            pendingResults = new HashMap((Map) this.primary);
        }
        HashMap sinks;
        synchronized ((Map) this.secondary) {
            sinks = new HashMap((Map) this.secondary);
        }
        for (Map.Entry entry : (Set<Map.Entry>) pendingResults.entrySet()) {
            if (all || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).W(status);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) sinks.entrySet()) {
            if (all || ((Boolean) entry.getValue()).booleanValue()) {
                ((ResultSink) entry.getKey()).deliver(new RefreshCallback(status));
            }
        }
    }

    /**
     * Removes the stored sink from the secondary map of the helper held in secondary.
     * flushPendingResults reads that same slot, so the removed sink gets no further refreshes.
     */
    @Override
    public void onEvent(PendingEvent event) {
        ((Map) ((StorageHelper) this.secondary).secondary).remove((ResultSink) this.primary);
    }

    /**
     * Records one entry as key=value for the kind 28 toString, which joins the entries in the
     * order they were added.
     */
    public void appendEntry(Object value, String key) {
        ((ArrayList) this.primary).add(key + "=" + value);
    }

    /**
     * Rebuilds padding from the snapshot rather than from the current padding, so applying insets
     * again does not stack them. Start and end padding are mapped to left and right by layout
     * direction before the system-bar inset is added. Example: left-to-right with start 16 and a
     * system-bar left of 24 gives left padding 40; right-to-left uses the end value on the left
     * instead. Each adjustment is gated by its own boolean field on the behavior, and the insets
     * are returned unchanged for the views below.
     */
    @Override
    public InsetsWrapper onApplyWindowInsets(View view, InsetsWrapper insets) {
        SheetInsetsState sheetState = (SheetInsetsState) this.primary;
        PaddingSnapshot padding = (PaddingSnapshot) this.secondary;
        int start = padding.start;
        int end = padding.end;
        int bottom = padding.bottom;
        InsetsImpl impl = insets.impl;
        EdgeInsets systemBars = impl.getInsets(7);
        EdgeInsets gestures = impl.getInsets(32);
        BottomSheetBehavior behavior = (BottomSheetBehavior) sheetState.behavior;
        behavior.w = systemBars.top;
        boolean rtl = ViewUtil.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (behavior.o) {
            behavior.v = insets.getBottomInset();
            paddingBottom = behavior.v + bottom;
        }
        if (behavior.p) {
            paddingLeft = (rtl ? end : start) + systemBars.left;
        }
        if (behavior.q) {
            paddingRight = (rtl ? start : end) + systemBars.right;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean changed = false;
        // Margins are written only when they differ, and setLayoutParams runs only if one of them
        // changed, so an unchanged pass skips that layout request.
        if (behavior.s && marginLayoutParams.leftMargin != systemBars.left) {
            marginLayoutParams.leftMargin = systemBars.left;
            changed = true;
        }
        if (behavior.t && marginLayoutParams.rightMargin != systemBars.right) {
            marginLayoutParams.rightMargin = systemBars.right;
            changed = true;
        }
        if (behavior.u && marginLayoutParams.topMargin != systemBars.top) {
            marginLayoutParams.topMargin = systemBars.top;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean gestureInsets = sheetState.gestureInsets;
        if (gestureInsets) {
            behavior.m = gestures.bottom;
        }
        if (behavior.o || gestureInsets) {
            behavior.I();
        }
        return insets;
    }

    /**
     * Passes the event to the parent's chain first, with true, so ancestors act before this
     * manager's own registrations; an empty registration list ends the call there.
     */
    public void forwardBackPreview(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackPreview(true);
        }
        // Registrations live in a CopyOnWriteArrayList, so this iterator sees a snapshot even if
        // entries are added or removed during dispatch.
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackStarted(boolean onlyRecursive) {
        G_2 manager = (G_2) this.secondary;
        t_2 host = manager.u.u;
        q_2 parent = manager.w;
        if (parent != null) {
            parent.o().m.forwardBackStarted(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackProgress(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackProgress(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackCancelled(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackCancelled(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackCommit(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackCommit(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackExit(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackExit(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackReset(boolean onlyRecursive) {
        G_2 manager = (G_2) this.secondary;
        t_2 host = manager.u.u;
        q_2 parent = manager.w;
        if (parent != null) {
            parent.o().m.forwardBackReset(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackHide(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackHide(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackShow(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackShow(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    /**
     * Ends the animator at once so it jumps to its final state, and logs under the FragmentManager
     * tag only when G_2.I(2) returns true.
     */
    @Override
    public void onCancel() {
        ((Animator) this.primary).end();
        if (G_2.I(2)) {
            Log.v("FragmentManager", "Animator from operation " + ((Q_2) this.secondary) + " has been canceled.");
        }
    }

    public void forwardBackDismiss(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackDismiss(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackLoad(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackLoad(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackSave(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackSave(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    public void forwardBackRestore(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackRestore(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    /**
     * Kind 9 prints the two EdgeInsets as the lower and upper bounds. Kind 28 prints the owner's
     * simple class name and the appended entries; for example, an owner of class Foo with entries
     * x=3 and z=y gives Foo{x=3, z=y}. Any other kind falls back to Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 9:
                return "Bounds{lower=" + ((EdgeInsets) this.primary) + " upper=" + ((EdgeInsets) this.secondary) + "}";
            case 28:
                StringBuilder sb = new StringBuilder(100);
                sb.append(((Object) this.secondary).getClass().getSimpleName());
                sb.append('{');
                ArrayList entries = (ArrayList) this.primary;
                int size = entries.size();
                for (int i = 0; i < size; i++) {
                    sb.append((String) entries.get(i));
                    if (i < size - 1) {
                        sb.append(", ");
                    }
                }
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public void forwardBackFinish(boolean onlyRecursive) {
        q_2 parent = ((G_2) this.secondary).w;
        if (parent != null) {
            parent.o().m.forwardBackFinish(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (!it.hasNext()) {
            return;
        }
        Object next = it.next();
        if (next != null) {
            throw new ClassCastException();
        }
        if (onlyRecursive) {
            throw null;
        }
        throw null;
    }

    /**
     * Checks once whether the paint has a glyph for the text between start and end, and keeps the
     * answer in the metadata so later calls for the same metadata skip the check. The text is
     * copied into a per-thread StringBuilder that is cleared before use, so threads can share the
     * checker without sharing a buffer. Example: an emoji stored as a surrogate pair at 3 to 5
     * appends both chars before hasGlyph is asked.
     */
    public boolean hasGlyphCached(CharSequence text, int start, int end, n_2 metadata) {
        // 0 = unknown, 1 = no glyph, 2 = glyph available.
        if (metadata.c == 0) {
            h_2 checker = (h_2) this.secondary;
            MetadataTable table = metadata.b();
            int offset = table.offset(8);
            if (offset != 0) {
                ((ByteBuffer) table.buffer).getShort(offset + table.position);
            }
            d_2 glyphChecker = (d_2) checker;
            ThreadLocal builders = d_2.b;
            if (builders.get() == null) {
                builders.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) builders.get();
            sb.setLength(0);
            while (start < end) {
                sb.append(text.charAt(start));
                start++;
            }
            Paint paint = glyphChecker.a;
            int version = PaintHelper.version;
            metadata.c = paint.hasGlyph(sb.toString()) ? 2 : 1;
        }
        return metadata.c == 2;
    }

    /**
     * Tells the callback the mode is gone, then tears down the delegate's mode UI. A pending popup
     * show is removed from the decor view, a fade to alpha 0 starts, and the delegate forgets its
     * action mode. Insets are then requested again, and the back callback is updated last so it
     * sees the mode cleared.
     */
    public void finishActionMode(BaseActionMode actionMode) {
        ActionChip actionChip = (ActionChip) this.primary;
        ActionMode.Callback callback = (ActionMode.Callback) actionChip.payload;
        callback.onDestroyActionMode(actionChip.wrap(actionMode));
        CompatDelegate delegate = (CompatDelegate) this.secondary;
        if (delegate.modePopup != null) {
            delegate.window.getDecorView().removeCallbacks(delegate.showPopup);
        }
        if (delegate.modeView != null) {
            PropertyAnimator previous = delegate.fadeAnimator;
            // Cancelling the previous fade first keeps two animators from driving the same view's
            // alpha.
            if (previous != null) {
                previous.cancel();
            }
            PropertyAnimator animator = ViewTags.animate(delegate.modeView);
            animator.alpha(0.0f);
            delegate.fadeAnimator = animator;
            animator.setListener(new FadeOutListener(2, this));
        }
        delegate.actionMode = null;
        ViewGroup viewGroup = delegate.subDecor;
        WeakHashMap registry = ViewTags.registry;
        ViewAttachHelper.requestInsets(viewGroup);
        delegate.updateBackCallback();
    }

    /**
     * Kind 28: secondary is the object whose class name toString prints, and primary is the list
     * that appendEntry fills.
     */
    public StorageHelper(Object owner) {
        this.kind = 28;
        this.secondary = owner;
        this.primary = new ArrayList();
    }

    /**
     * Kind 23 keeps the string in secondary and the reader in primary.
     */
    public StorageHelper(String str, k_2 reader, Options options) {
        this.kind = 23;
        this.secondary = str;
        this.primary = reader;
    }

    /**
     * Kind 4 stores the chip's payload and cache as strings; either cast throws if its value is a
     * non-null object that is not a String.
     */
    public StorageHelper(ActionChip actionChip) {
        this.kind = 4;
        this.primary = (String) actionChip.payload;
        this.secondary = (String) actionChip.cache;
    }

    /**
     * Kind 21 puts an empty registration list in primary and the manager in secondary, the shape
     * every forwardBack method casts to.
     */
    public StorageHelper(G_2 manager) {
        this.kind = 21;
        this.primary = new CopyOnWriteArrayList();
        this.secondary = manager;
    }

    /**
     * Only kinds 26 and 29 get slots here. Kind 26 gets two synchronized WeakHashMaps, the maps
     * flushPendingResults locks and copies; their weak keys let entries drop out once the keys are
     * collected. Kind 29 gets a SparseIntArray and the default provider, and any other kind leaves
     * both slots null.
     */
    public StorageHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 26:
                this.primary = Collections.synchronizedMap(new WeakHashMap());
                this.secondary = Collections.synchronizedMap(new WeakHashMap());
                return;
            case 29:
                DefaultProvider provider = DefaultProvider.INSTANCE;
                this.primary = new SparseIntArray();
                this.secondary = provider;
                return;
        }
    }

    /**
     * Kind 18: hasGlyphCached casts secondary to the checker, so the glyph checker passed here is
     * the one it uses.
     */
    public StorageHelper(ActionChip actionChip, Options options, d_2 glyphChecker) {
        this.kind = 18;
        this.primary = actionChip;
        this.secondary = glyphChecker;
    }

    /**
     * Kind 20 holds either an Animation in primary or an Animator in secondary, with the other
     * slot null.
     */
    public StorageHelper(Animation animation) {
        this.kind = 20;
        this.primary = animation;
        this.secondary = null;
    }

    public StorageHelper(Animator animator) {
        this.kind = 20;
        this.primary = null;
        this.secondary = animator;
    }

    /**
     * Builds parallel color and stop arrays. positions needs at least as many items as colors, or
     * get throws IndexOutOfBoundsException, and a null item fails on unboxing.
     */
    public StorageHelper(ArrayList colors, ArrayList positions) {
        this.kind = 1;
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.primary)[i] = ((Integer) colors.get(i)).intValue();
            ((float[]) this.secondary)[i] = ((Float) positions.get(i)).floatValue();
        }
    }

    /**
     * Two colors sit at stops 0 and 1; the three-color form below adds the center color at 0.5.
     */
    public StorageHelper(int startColor, int endColor) {
        this.kind = 1;
        this.primary = new int[]{startColor, endColor};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    public StorageHelper(int startColor, int centerColor, int endColor) {
        this.kind = 1;
        this.primary = new int[]{startColor, centerColor, endColor};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Attaches a SpanTextWatcher to the field and installs the shared editable factory on it. The
     * factory is created lazily, and instance is checked again under the lock before a new one is
     * built.
     */
    public StorageHelper(EditText editText) {
        this.kind = 22;
        this.primary = editText;
        SpanTextWatcher watcher = new SpanTextWatcher(editText);
        this.secondary = watcher;
        editText.addTextChangedListener(watcher);
        if (SpanEditableFactory.instance == null) {
            Object lock = SpanEditableFactory.LOCK;
            synchronized (lock) {
                if (SpanEditableFactory.instance == null) {
                    SpanEditableFactory factory = new SpanEditableFactory();
                    try {
                        // The class is looked up without initializing it. If the lookup fails, the
                        // throwable is ignored and the factory is still installed, with
                        // watcherClass left as it was.
                        SpanEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, SpanEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                        // The watcher class is optional.
                    }
                    SpanEditableFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(SpanEditableFactory.instance);
    }
}
