/*
 * Serves two unrelated roles depending on how its four fields are filled. As a ThrowingTask it
 * inserts or updates a bookmark: it normalizes the URL, checks the title and icon, keeps an
 * existing entry's id and icon where possible, and writes the list back with the site first. As a
 * LiveData Observer it renders a download list state into an adapter, an empty-state text and a
 * refresh button, and keeps a one-second delayed refresh scheduled while it is needed. Each method
 * casts the fields to its own types.
 */
package app.auth;

import com.pelbenor.app.R;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.applock.TaskRunnable;
import app.data.SavedSite;
import app.storage.StorageHelper;
import lists.DownloadListAdapter;
import download.ui.DownloadListFragment;
import download.ui.ListState;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public final class TitleSaveAction implements ThrowingTask, androidx.lifecycle.Observer {
    public final Object owner;
    public final Object key;
    public final Object title;
    public final Object iconData;

    public TitleSaveAction(Object owner, Object key, Object title, Object iconData) {
        this.owner = owner;
        this.key = key;
        this.title = title;
        this.iconData = iconData;
    }

    @Override
    public void onChanged(Object raw) {
        DownloadListFragment fragment = (DownloadListFragment) owner;
        DownloadListAdapter viewModel = (DownloadListAdapter) key;
        TextView emptyView = (TextView) title;
        Button refreshButton = (Button) iconData;
        ListState state = (ListState) raw;
        TaskRunnable refreshTask = fragment.refreshTask;
        Handler handler = fragment.handler;
        viewModel.state = state;
        viewModel.onStateChanged();
        // emptyVisible only selects the loading text; it has no effect on visibility.
        boolean emptyVisible = state.loading && state.items.isEmpty();
        // Text priority is failed first, then refreshing, then loading with no items, and
        // otherwise the empty message.
        emptyView.setText(state.failed ? R.string.download_remove_failed : state.refreshing ? R.string.downloads_failed : emptyVisible ? R.string.downloads_loading : R.string.downloads_empty);
        // The text is hidden only when nothing failed, refreshing is off and items exist.
        emptyView.setVisibility(!state.failed && !state.refreshing && !state.items.isEmpty() ? View.GONE : View.VISIBLE);
        refreshButton.setVisibility(!state.refreshing ? View.GONE : View.VISIBLE);
        // Any pending refresh is removed first, so repeated state changes leave at most one
        // delayed refresh from this observer.
        handler.removeCallbacks(refreshTask);
        // A new refresh is posted one second later only when loading is done, at least one item
        // matches FilterPredicate kind 1, and the fragment allows refreshing.
        if (!state.loading && state.items.stream().anyMatch(new FilterPredicate(1)) && fragment.canRefresh()) handler.postDelayed(refreshTask, 1000);
    }

    @Override
    public Object run() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        StorageHelper storage = (StorageHelper) owner;
        String url = (String) key;
        String nextTitle = (String) title;
        String nextIconData = (String) iconData;
        String normalizedUrl = app.browser.UrlNormalizer.normalize(url);
        // A title longer than 512 characters rejects the save before storage is read.
        if (nextTitle.length() > 512) throw new IllegalArgumentException("Invalid title");
        ArrayList<SavedSite> sites = storage.readBookmarks();
        SavedSite existing = null;
        // The loop keeps the last match, so when URLs are duplicated the later entry supplies the
        // id and icon.
        for (SavedSite site : sites) if (site.url.equals(normalizedUrl)) existing = site;
        // The icon must be a PNG data URL of at most 131072 characters. Anything else, including
        // null, is treated as no icon.
        if (nextIconData == null || !nextIconData.startsWith("data:image/png;base64,") || nextIconData.length() > 131072) nextIconData = "";
        // When there is no usable new icon, an existing bookmark keeps its stored icon, so
        // retitling a saved page does not clear its icon.
        if (nextIconData.isEmpty() && existing != null) nextIconData = existing.icon;
        SavedSite site = new SavedSite(existing == null ? UUID.randomUUID().toString() : existing.id, normalizedUrl, nextTitle, nextIconData);
        // Every entry with the normalized URL is removed before the new one is inserted at index
        // 0, leaving a single entry for that URL in first place; for example, saving X's URL in
        // [A, B, X] gives [X', A, B].
        sites.removeIf(new MatchIdPredicate(0, normalizedUrl));
        sites.add(0, site);
        storage.writeBookmarks(sites);
        return null;
    }
}
