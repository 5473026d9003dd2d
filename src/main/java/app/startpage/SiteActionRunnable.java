/*
 * Performs the two actions that SiteListAdapter attaches to a site row. Mode 0 opens the entry
 * directly, and other modes show a details dialog. The dialog looks up the entry's URL in the
 * fragment's current bookmark store to choose its title and an optional tag line. Its open and pin
 * buttons are wired to ConfirmClickListener with modes 0 and 1, so opening from the dialog reaches
 * the same openLink() call as mode 0 here.
 */
package app.startpage;

import app.data.AccountItem;
import app.data.Bookmark;
import app.data.BookmarkStore;
import app.data.SiteEntry;

import androidx.appcompat.app.AlertDialog;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class SiteActionRunnable implements Runnable {
    public final int mode;
    public final SiteListAdapter adapter;
    public final SiteEntry entry;

    public SiteActionRunnable(SiteListAdapter siteListAdapter, SiteEntry siteEntry, int mode) {
        this.mode = mode;
        this.adapter = siteListAdapter;
        this.entry = siteEntry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ((NativeMainActivity) ((SiteListFragment) this.adapter.fragment).requireActivity()).openLink(this.entry);
                return;
            default:
                SiteListFragment siteListFragment = (SiteListFragment) this.adapter.fragment;
                BookmarkStore bookmarkStore = siteListFragment.state.repository;
                String str = this.entry.url;
                Bookmark findByUrl = bookmarkStore.findByUrl(str);
                AlertDialog.Builder linkResolver = new AlertDialog.Builder(siteListFragment.requireContext());
                String str2 = "";
                // Without a matching bookmark, the title falls back to the display title derived
                // from the entry itself.
                linkResolver.setTitle(findByUrl == null ? AccountItem.fromEntry(this.entry).displayTitle() : findByUrl.title);
                StringBuilder sb = new StringBuilder();
                sb.append(str);
                // The message is the URL alone, or the URL, a blank line and the tag when a
                // bookmark has a non-empty tag; e.g. URL "a.com" with tag "news" gives
                // "a.com\n\nnews".
                if (findByUrl != null && !findByUrl.tag.isEmpty()) {
                    str2 = "\n\n".concat(findByUrl.tag);
                }
                sb.append(str2);
                linkResolver.setMessage(sb.toString());
                linkResolver.setPositiveButton(R.string.site_open, new ConfirmClickListener(siteListFragment, this.entry, 0));
                ConfirmClickListener confirmClickListener = new ConfirmClickListener(siteListFragment, this.entry, 1);
                linkResolver.setNeutralButton(R.string.site_pin, confirmClickListener);
                linkResolver.setNegativeButton(android.R.string.cancel, null);
                linkResolver.show();
                return;
        }
    }
}
