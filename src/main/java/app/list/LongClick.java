package app.list;

import android.view.View;

import app.history.SiteAdapter;

/**
 * Long-press on a list row (SiteAdapter passes kind 2): hands the row's entry to the adapter's
 * removeListener, which is set only where entries may be removed.
 */
public final class LongClick implements View.OnLongClickListener {
    public final SiteAdapter adapter;
    public final Object entry;
    public final int kind;

    public LongClick(SiteAdapter adapter, Object entry, int kind) {
        this.adapter = adapter;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (adapter.removeListener == null) {
            return false;
        }
        adapter.removeListener.accept(entry);
        return true;
    }
}
