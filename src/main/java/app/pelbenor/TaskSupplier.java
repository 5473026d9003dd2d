/*
 * Runs one of several small jobs, chosen by kind, when invoked as a Kotlin Function0: a startup
 * check on the main activity, fetching the privacy-consent preferences, snapshotting pinned state,
 * or clearing history. Unknown kinds return null.
 */
package app.pelbenor;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import app.history2.CommonFileStore;
import app.history2.CommonFileState;
import app.history2.HistoryClearResult;
import app.history2.HistoryState;
import app.history2.HistoryStore;
import app.history2.PinnedState;
import app.privacy.PrivacyPrefs;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * kind selects what invoke() does with source. Source must be the type that case casts to, or a
 * ClassCastException is thrown.
 */
public final class TaskSupplier implements Function0 {
    public final int kind;
    public final Object source;

    public TaskSupplier(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object obj = this.source;

        switch (i) {
            case 0:
                int marker = NativeMainActivity.STATIC_MARKER;
                ((NativeMainActivity) obj).runStartupChecks();
                return Unit.INSTANCE;

            case 1:
                // Mode 0 is Context.MODE_PRIVATE.
                return ((PrivacyPrefs) obj).context
                        .getSharedPreferences("pelbenor_privacy_consent", 0);

            case 2:
                CommonFileState state =
                        ((CommonFileStore) obj).readState();
                // toList makes new lists, so the returned PinnedState does not share them with the
                // store's state.
                List<String> pinned = CollectionsKt.toList((Iterable) state.pinned);
                List<String> suppressed = CollectionsKt.toList(state.suppressedUrls);
                return new PinnedState(state.revision, pinned, suppressed);

            case 3:
                HistoryStore store = (HistoryStore) obj;
                HistoryState current = store.readState();
                // The empty state is written under the next revision, not the current one.
                long nextRev = HistoryStore.nextRevision(current.revision);
                store.writeState(new HistoryState(nextRev, CollectionsKt.emptyList()));
                // The count comes from the state read before clearing, e.g. 5 stored items give a
                // result of 5 after an empty list is written.
                int clearedCount = current.items.size();
                return new HistoryClearResult(clearedCount);

            default:
                return null;
        }
    }
}
