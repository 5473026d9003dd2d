/*
 * Handles a site picked in the history list by kind code. Kind 0 asks the activity to open the
 * entry's link, and any other kind asks the fragment to confirm removing that entry.
 */
package app.history;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import app.data.SiteEntry;

import java.util.function.Consumer;

public final class ItemConsumer implements Consumer {

    public final HistoryFragment fragment;
    public final int kind;

    public ItemConsumer(HistoryFragment  fragmentObj,int type) {
        kind = type;
        fragment = fragmentObj;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                // The raw Consumer passes an Object. Anything but a SiteEntry throws
                // ClassCastException here.
                final SiteEntry site = (SiteEntry) obj;
                final HistoryFragment historyFragment = fragment;
                ((NativeMainActivity) historyFragment.requireActivity()).openLink(site);
                return;
            default:
                fragment.confirmRemove((SiteEntry) obj);
                return;
        }
    }
}
