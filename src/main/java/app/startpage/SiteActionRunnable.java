package app.startpage;

import app.data.AccountItem;
import app.data.Bookmark;
import app.data.BookmarkStore;
import app.data.LinkResolver;
import app.data.SiteEntry;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

/**
 * Row action for one entry. Mode 0 opens it; any other mode shows a details dialog whose buttons
 * run ConfirmClickListener in mode 0 and mode 1.
 */
public final class SiteActionRunnable implements Runnable {
    public final int mode;
    public final SiteListAdapter adapter;
    public final SiteEntry entry;

    public SiteActionRunnable(SiteListAdapter siteListAdapter, SiteEntry siteEntry, int i) {
        this.mode = i;
        this.adapter = siteListAdapter;
        this.entry = siteEntry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ((NativeMainActivity) ((SiteListFragment) this.adapter.fragment).P()).openLink(this.entry);
                return;
            default:
                SiteListFragment siteListFragment = (SiteListFragment) this.adapter.fragment;
                BookmarkStore bookmarkStore = siteListFragment.state.repository;
                String str = this.entry.url;
                Bookmark findByUrl = bookmarkStore.findByUrl(str);
                LinkResolver linkResolver = new LinkResolver(siteListFragment.R());
                d.b dialogParams = (d.b) linkResolver.mApps;
                String str2 = "";
                // The title comes from the stored bookmark when there is one, otherwise from the
                // entry's display title.
                dialogParams.d = findByUrl == null ? AccountItem.fromEntry(this.entry).displayTitle() : findByUrl.title;
                StringBuilder sb = new StringBuilder();
                sb.append(str);
                // The tag is added after a blank line only when it is non-empty. For example, URL
                // "x" and tag "t" give "x\n\nt"; an empty tag gives just "x".
                if (findByUrl != null && !findByUrl.tag.isEmpty()) {
                    str2 = "\n\n".concat(findByUrl.tag);
                }
                sb.append(str2);
                dialogParams.f = sb.toString();
                linkResolver.setNegativeButton(2131886376, new ConfirmClickListener(siteListFragment, this.entry, 0));
                ConfirmClickListener confirmClickListener = new ConfirmClickListener(siteListFragment, this.entry, 1);
                dialogParams.k = dialogParams.a.getText(2131886378);
                dialogParams.l = confirmClickListener;
                // The cancel button is given no listener.
                linkResolver.setNeutralButton(android.R.string.cancel);
                linkResolver.show();
                return;
        }
    }
}
