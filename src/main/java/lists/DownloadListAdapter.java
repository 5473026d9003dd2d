/*
 * Turns each ItemStatus of the current state into one row: title, a status line with sizes, a
 * progress bar and an accessibility description. Rows read only {@link #state}, so a new state
 * shows only after onStateChanged redraws the list. A long press opens a confirmation dialog, but
 * only while the fragment is attached and no removal or refresh is running.
 */
package lists;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ItemStatus;
import app.login.LoginActionClickListener;
import app.pelbenor.DialogClickHandler;

import com.pelbenor.app.R;

import download.ui.DownloadItemHolder;
import download.ui.DownloadListFragment;
import download.ui.ListState;

import java.util.Collections;

/**
 * Rows of the downloads page. The fragment's state observer hands each new ListState to
 * {@link #state} and calls {@link #onStateChanged()}. A tap opens a finished file
 * (LoginActionClickListener kind 4); a long press asks before the entry is removed
 * (DialogClickHandler kind 2).
 */
public final class DownloadListAdapter extends RecyclerView.Adapter<DownloadItemHolder> {
    public final int kind;
    public final DownloadListFragment fragment;
    /**
     * Starts with an empty list, so getItemCount is 0 until the first state arrives.
     */
    public ListState state = new ListState(Collections.EMPTY_LIST, true, false, false, false);

    public DownloadListAdapter(int kind, DownloadListFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final void onStateChanged() {
        // Every row is rebound, because old and new state are not compared.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return state.items.size();
    }

    @Override
    public final DownloadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadItemHolder(fragment);
    }

    @Override
    public final void onBindViewHolder(DownloadItemHolder holder, int position) {
        ItemStatus item = (ItemStatus) state.items.get(position);
        // ItemStatus keeps the bytes so far in createdAt and the total size in updatedAt.
        long done = item.createdAt;
        long total = item.updatedAt;
        // An empty name shows the untitled text in the row; the removal dialog still shows the raw
        // name.
        String title = item.name.isEmpty() ? fragment.getString(R.string.download_untitled) : item.name;
        holder.titleView.setText(title);
        int statusRes;
        // Codes 1 to 4 are pending, running, paused and done; any other code shows as failed.
        switch (item.state) {
            case 1: statusRes = R.string.download_status_pending; break;
            case 2: statusRes = R.string.download_status_running; break;
            case 3: statusRes = R.string.download_status_paused; break;
            case 4: statusRes = R.string.download_status_done; break;
            default: statusRes = R.string.download_status_failed; break;
        }
        String status = fragment.getString(statusRes);
        // Without a known total (0 or less), the status stands alone. A finished item shows
        // "status · total". Any other state shows "status · done / total", with a negative done
        // shown as 0.
        if (total > 0) {
            status = item.state == 4 ? status + " · " + Formatter.formatShortFileSize(fragment.requireContext(), total)
                    : status + " · " + Formatter.formatShortFileSize(fragment.requireContext(), Math.max(0, done)) + " / " + Formatter.formatShortFileSize(fragment.requireContext(), total);
        }
        holder.subtitleView.setText(status);
        // The bar shows only while a download is active; without a known size it is indeterminate.
        holder.progressBar.setVisibility(item.isActive() ? View.VISIBLE : View.GONE);
        holder.progressBar.setIndeterminate(item.isActive() && total <= 0);
        // Progress is done in thousandths of total: done 250 of total 1000 gives 250 * 1000 / 1000
        // = 250. Negative done counts as 0, and done above total is capped at 1000.
        holder.progressBar.setProgress(total > 0 ? (int) Math.min(1000, Math.max(0, done) * 1000 / total) : 0);
        // Title and status are read as one phrase, matching what the row shows.
        holder.itemView.setContentDescription(title + ", " + status);
        holder.itemView.setOnClickListener(new LoginActionClickListener(this, 4, item));
        // The long press is always consumed, even when confirmRemove shows no dialog.
        holder.itemView.setOnLongClickListener(v -> {
            confirmRemove(item);
            return true;
        });
    }

    public final void confirmRemove(ItemStatus item) {
        // A detached fragment would make requireContext throw, so the dialog is skipped then. It
        // is also skipped while a removal or a refresh is running.
        if (!fragment.isAdded() || state.removing || state.refreshing) {
            return;
        }
        // The negative button has no handler, so cancelling only closes the dialog.
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.download_remove_title)
                .setMessage(item.name)
                .setPositiveButton(R.string.download_remove, new DialogClickHandler(fragment, 2, item))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
