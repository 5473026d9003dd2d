/*
 * Lets other parts of the screen call BrowserActivity as Kotlin Function1 values. The mode given
 * at construction decides what invoke does with its single argument. Each branch null-checks its
 * argument, casts receiver to BrowserActivity and returns Unit. The history branch only queues its
 * write and returns without waiting for it.
 */
package app.browser;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import app.data.ErrorRecorder;
import app.history2.HistoryStore;
import app.history2.StateUpdateTask;

import com.pelbenor.app.PelbeNorApplication;
import com.pelbenor.app.browser.BrowserActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import validation.AppUtils;

/**
 * Function1 bound to the BrowserActivity held in receiver; mode 0 loads a URL, 1 renders a view state,
 * any other records a loaded page in history.
 */
public final class BrowserActivityCallback extends FunctionReferenceImpl implements Function1 {
    /**
     * Selects the branch taken in invoke; it is fixed at construction.
     */
    public final int mode;

    /**
     * arity, receiver, owner, name, signature and flags go to FunctionReferenceImpl, which exposes
     * receiver to invoke.
     */
    public BrowserActivityCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra, int mode) {
        super(arity, receiver, owner, name, signature, flags);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        PelbeNorApplication browserApplication = null;
        switch (this.mode) {
            case 0:
                String url = (String) obj;
                Intrinsics.checkNotNullParameter(url, "p0");
                BrowserActivity browserActivity = (BrowserActivity) this.receiver;
                Set set = BrowserActivity.NO_CONTENT_CODES;
                // Rebuilds a destroyed WebView before loading.
                if (!browserActivity.webViewAlive) {
                    browserActivity.recreateWebView();
                }
                // If webView is still null after the rebuild check, an uninitialized-property
                // exception is thrown instead of loading.
                WebView webView = browserActivity.webView;
                if (webView != null) {
                    webView.loadUrl(url);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            case 1:
                BrowserViewState browserViewState = (BrowserViewState) obj;
                Intrinsics.checkNotNullParameter(browserViewState, "p0");
                BrowserActivity stateActivity = (BrowserActivity) this.receiver;
                Set set2 = BrowserActivity.NO_CONTENT_CODES;
                stateActivity.renderState(browserViewState);
                return Unit.INSTANCE;
            default:
                LoadedPage loadedPage = (LoadedPage) obj;
                Intrinsics.checkNotNullParameter(loadedPage, "p0");
                Activity activity = (BrowserActivity) this.receiver;
                Set set3 = BrowserActivity.NO_CONTENT_CODES;
                Application application = activity.getApplication();
                // With any other Application type, the history write is skipped without notice.
                if (application instanceof PelbeNorApplication) {
                    browserApplication = (PelbeNorApplication) application;
                }
                if (browserApplication != null) {
                    HistoryStore historyStore = (HistoryStore) browserApplication.getRuntime().historyStoreLazy.getValue();
                    String pageUrl = loadedPage.url;
                    String pageTitle = loadedPage.title;
                    historyStore.getClass();
                    // The write runs on historyStore.executor through supplyAsync. A failure is
                    // passed to ErrorRecorder(3) instead of reaching this caller, so the caller
                    // only ever sees Unit.
                    AppUtils.supplyAsync(historyStore.executor, new StateUpdateTask(historyStore, pageTitle, pageUrl, 1)).exceptionally(new ErrorRecorder(3));
                }
                return Unit.INSTANCE;
        }
    }
}
