package app.startpage;

import app.data.ContentLoader;

import camera.ResultCallback;

import callbacks2.Cancellable;

import androidx.lifecycle.y_2;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;

/**
 * Serves SiteListFragment in two roles: as the content loader behind its icon queue, and as the
 * receiver of each new SiteListState.
 */
public final class SiteBridge implements ContentLoader, y_2 {
    public final SiteListFragment fragment;

    public SiteBridge(SiteListFragment siteListFragment) {
        this.fragment = siteListFragment;
    }

    @Override // app.data.ContentLoader
    public Cancellable createRequest(String str, ResultCallback resultCallback) {
        // The result of P() must be a NativeMainActivity, or the cast throws.
        return ((NativeMainActivity) this.fragment.P()).appContainer.contentStore.request(str, resultCallback);
    }

    @Override // androidx.lifecycle.y_2
    public void v(Object obj) {
        // Any value that is not a SiteListState throws ClassCastException here.
        this.fragment.bindState((SiteListState) obj);
    }
}
