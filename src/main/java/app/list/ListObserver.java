package app.list;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.history.HistoryFragment;
import app.history.LoadResult;
import app.history.SiteAdapter;

import com.pelbenor.app.R;

/**
 * Shows a LoadResult in HistoryFragment's view (kind 1). Status 1 is loading, 2 loaded, 3 loaded
 * but empty, 4 failed. The rows always show the result's items; the progress shows while loading,
 * the message tells of an empty or failed load, and the retry button shows after a failure.
 */
public final class ListObserver implements Observer<Object> {
    public final HistoryFragment fragment;
    public final SiteAdapter adapter;
    public final View root;
    public final int kind;

    public ListObserver(HistoryFragment fragment, SiteAdapter adapter, View root, int kind) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.root = root;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object value) {
        LoadResult result = (LoadResult) value;
        adapter.items.clear();
        adapter.items.addAll(result.items);
        adapter.notifyDataSetChanged();
        root.findViewById(R.id.history_progress).setVisibility(result.status == 1 ? View.VISIBLE : View.GONE);
        TextView message = (TextView) root.findViewById(R.id.history_message);
        if (result.status == 3) {
            message.setText(R.string.history_empty);
            message.setVisibility(View.VISIBLE);
        } else if (result.status == 4) {
            message.setText(R.string.history_load_failed);
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
        root.findViewById(R.id.history_retry).setVisibility(result.status == 4 ? View.VISIBLE : View.GONE);
    }
}
