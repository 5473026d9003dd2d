/*
 * Connects the site list fragment to two sources. As a ContentLoader it forwards fetch requests by
 * key to the activity's shared content store. As an Observer it rebinds the fragment whenever the
 * view model publishes a new SiteListState. The fragment creates a separate instance for each
 * role.
 */
package app.startpage;

import app.data.ContentLoader;

import camera.ResultCallback;

import callbacks2.Cancellable;

import androidx.lifecycle.Observer;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

public final class SiteBridge implements ContentLoader, Observer {
    public final SiteListFragment fragment;

    public SiteBridge(SiteListFragment siteListFragment) {
        this.fragment = siteListFragment;
    }

    @Override // app.data.ContentLoader
    public Cancellable load(String str, ResultCallback resultCallback) {
        // The result of requireActivity() must be a NativeMainActivity, or the cast throws.
        return ((NativeMainActivity) this.fragment.requireActivity()).appContainer.contentStore.fetchAsync(str, resultCallback);
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        this.fragment.bindState((SiteListState) obj);
    }
}
