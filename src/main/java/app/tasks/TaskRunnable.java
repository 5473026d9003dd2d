/*
 * Runs one of several unrelated small jobs, chosen by taskId, after casting payload and context to
 * the types that job expects. Case 3 submits a feedback JSON body over HTTP, turns any HTTP or IO
 * failure into an error FeedbackResult, and posts a new case-4 task with the same handler onto the
 * main thread, where case 4 delivers either a Token or an error. Cases 12 and 13 report only if
 * they are the first to flip their AtomicBoolean from false to true. Case 20 runs a storage action
 * and completes a CompletableFuture with its value or with a HistoryException.
 */
package app.tasks;

import app.api.ApiResponse;
import app.api.ResponseForwarder;
import app.auth.AppContainer;
import callbacks2.ResultListener;
import app.data.Bookmark;
import app.data.Category;
import app.data.SiteEntry;
import app.data.Token;
import sdk.feedback.FeedbackResult;
import app.ui.support.MultiHandler;
import app.history2.HistoryErrorCode;
import app.history2.HistoryException;
import validation.AppUtils;
import app.util.HttpException;
import app.util.ThreadUtils;
import sdk.helper.SdkUtils;
import settings.AppSettings;
import app.pelbenor.MultiTypeAdapter;
import app.startpage.SiteListFragment;
import app.history.SitesViewModel;
import app.storage.StorageHelper;
import kotlin.jvm.functions.Function0;
import app.di.AppLog;
import app.search.TodayFragment;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelbenor.app.R;
import com.pelbenor.app.nativeapp.app.NativeMainActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Runs one of several small tasks, selected by {@link #taskId}.
 */
public final class TaskRunnable implements Runnable {

    /** Selects which task {@link #run()} performs. */
    public final int taskId;
    /** The payload to be processed. */
    public final Object payload;
    /** The context object associated with the payload. */
    public final Object context;

    /**
     * The arguments come in the order payload, taskId, context. Each case casts payload and
     * context to fixed types, so a wrong pairing only fails with a ClassCastException when run()
     * executes.
     */
    public TaskRunnable(Object payload, int taskId, Object context) {
        this.taskId = taskId;
        this.payload = payload;
        this.context = context;
    }

    @Override
    public final void run() {
        // Ids with no case, such as 9, 10 or 14 to 19, do nothing.
        switch (taskId) {
            case 1:
                AtomicBoolean atomicBoolean = (AtomicBoolean) payload;
                MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) context;
                // A true flag reports success with a null result, and a false flag reports
                // failure.
                if (atomicBoolean.get()) {
                    multiTypeAdapter.onResult(null);
                } else {
                    multiTypeAdapter.onFailure();
                }
                break;
            // Sends the fixed code INVALID_ARGUMENT, with the context string as the message.
            case 2:
                ((MultiHandler) payload).sendResult("INVALID_ARGUMENT", (String) context);
                break;
            case 3:
                final JSONObject body = (JSONObject) payload;
                final MultiHandler multiHandler = (MultiHandler) context;
                FeedbackResult feedbackError;
                try {
                    // A successful response is parsed into a FeedbackResult. Failures never
                    // escape, because every failure path below also sets feedbackError.
                    feedbackError =
                            SdkUtils.parseFeedbackResponse(
                                    SdkUtils.requestWithFallback(
                                            "/superapi/v2/feedback", 15_000, 3, body));
                } catch (HttpException e) {
                    int status = e.statusCode;
                    AppUtils.log(4, "SFeedback", "submit http error status=" + status);
                    // The status maps to an error code: 429 gives RATE_LIMITED, 503 gives
                    // UNAVAILABLE, and 404 gives NETWORK_ERROR with the message "http 404".
                    if (status == 429) {
                        feedbackError = FeedbackResult.error("RATE_LIMITED", "rate limit exceeded");
                    } else if (status >= 500) {
                        feedbackError = FeedbackResult.error("UNAVAILABLE", "service unavailable");
                    } else {
                        feedbackError = FeedbackResult.error("NETWORK_ERROR", "http " + status);
                    }
                } catch (IOException e) {
                    AppUtils.log(4, "SFeedback", "submit error: " + e.getMessage());
                    feedbackError =
                            FeedbackResult.error("NETWORK_ERROR", "network request failed");
                }
                // The result is always delivered through case 4 on the main thread, whether it is
                // a success or an error.
                ThreadUtils.runOnMainThread(new TaskRunnable(feedbackError, 4, multiHandler));
                break;
            case 4:
                FeedbackResult feedbackResult = (FeedbackResult) payload;
                MultiHandler multiHandler2 = (MultiHandler) context;
                String str = feedbackResult.errorCode;
                // A null errorCode means success. A feedbackId of 0 or below is still forwarded
                // through accept, but its Token carries PROTOCOL_MISMATCH. A positive id is
                // forwarded with an empty string.
                if (str == null) {
                    long expiresAt = feedbackResult.feedbackId;
                    String errorType = expiresAt <= 0 ? "PROTOCOL_MISMATCH" : "";
                    ((ResponseForwarder) multiHandler2.target)
                            .accept(new Token(expiresAt, errorType));
                    break;
                } else {
                    multiHandler2.sendResult(str, feedbackResult.message);
                    break;
                }
            case 5:
                StorageHelper storageHelper = (StorageHelper) payload;
                MultiHandler multiHandler4 = (MultiHandler) context;
                ((SitesViewModel) storageHelper.secondary).pending = false;
                multiHandler4.onFailure();
                break;
            case 6:
                Fragment fragment = (TodayFragment) payload;
                Category category = (Category) context;
                NativeMainActivity host = (NativeMainActivity) fragment.requireActivity();
                // Locale.ROOT keeps the lowercasing the same in every device locale, so the
                // comparisons with "recent" and "popular" match reliably.
                String lowerCase = category.name().toLowerCase(Locale.ROOT);
                NativeMainActivity nativeMainActivity = host;
                // The "recent" category opens no page.
                if (!"recent".equals(lowerCase)) {
                    // "popular" uses a fixed label resource. Any other name is parsed back into a
                    // Category to look up its label.
                    int typeLabelRes =
                            lowerCase.equals("popular")
                                    ? R.string.category_popular
                                    : SdkUtils.getTypeLabelRes(Category.parse(lowerCase));
                    Fragment siteListFragment = new SiteListFragment();
                    Bundle bundle = new Bundle();
                    // The page receives the lowercased category name under the key "content.key".
                    bundle.putString("content.key", lowerCase);
                    siteListFragment.setArguments(bundle);
                    nativeMainActivity.showPage(
                            siteListFragment, nativeMainActivity.getString(typeLabelRes));
                    break;
                } else {
                    break;
                }
            case 7:
                Fragment fragment2 = (TodayFragment) payload;
                Bookmark bookmark = (Bookmark) context;
                NativeMainActivity host2 = (NativeMainActivity) fragment2.requireActivity();
                // The bookmark is converted to a history item and then to a SiteEntry before the
                // link is opened.
                SiteEntry siteEntry = bookmark.toHistoryItem().toSiteEntry();
                host2.openLink(siteEntry);
                break;
            case 8:
                // This case only logs the settings name and the IO error. The handler is not
                // notified.
                MultiHandler multiHandler3 = (MultiHandler) payload;
                String message = ((IOException) context).getMessage();
                AppUtils.log(
                        4,
                        "SSettings",
                        "fetchFromRemote ["
                                + ((AppSettings) multiHandler3.target).name
                                + "] error: "
                                + message);
                break;
            case 11:
                AppContainer appContainer = (AppContainer) payload;
                MultiHandler multiHandler5 = (MultiHandler) context;
                try {
                    Context appContext = appContainer.context;
                    // A null context fails this check, which throws an unchecked exception. The
                    // catch below turns it into onFailure.
                    Intrinsics.checkNotNull(appContext, "context");
                    WebView webView = new WebView(appContext);
                    try {
                        // The finally block destroys the temporary WebView even when clearCache
                        // throws.
                        webView.clearCache(true);
                    } finally {
                        webView.destroy();
                    }
                    // Success is reported only after the WebView has been destroyed.
                    multiHandler5.onResult(null);
                } catch (RuntimeException e) {
                    multiHandler5.onFailure();
                }
                break;
            case 12:
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) payload;
                Consumer consumer = (Consumer) context;
                // Only the caller that moves the flag from false to true delivers the empty
                // response. Any later run with the same flag does nothing.
                if (atomicBoolean2.compareAndSet(false, true)) {
                    consumer.accept(new ApiResponse(0, ""));
                }
                break;
            case 13:
                AtomicBoolean atomicBoolean3 = (AtomicBoolean) payload;
                ResultListener resultListener = (ResultListener) context;
                // This uses the same first-caller-wins rule as case 12, but reports a failure
                // instead.
                if (atomicBoolean3.compareAndSet(false, true)) {
                    resultListener.onFailure();
                }
                break;
            case 20:
                HistoryErrorCode storageError = HistoryErrorCode.STORAGE_ERROR;
                CompletableFuture future = (CompletableFuture) payload;
                Function0 storeAction = (Function0) context;
                try {
                    // The future completes with whatever the action returns, including null.
                    future.complete(storeAction.invoke());
                } catch (HistoryException e) {
                    HistoryErrorCode code = e.code;
                    // Only DATA_CORRUPTED and STORAGE_ERROR codes are logged. All
                    // HistoryExceptions are still passed to the future unchanged.
                    if (code == HistoryErrorCode.DATA_CORRUPTED || code == storageError) {
                        AppLog.logError("storage", "execute", code.name(), e);
                    }
                    future.completeExceptionally(e);
                } catch (Throwable e) {
                    AppLog.logError("storage", "execute", "STORAGE_ERROR", e);
                    future.completeExceptionally(new HistoryException(storageError));
                }
                break;
        }
    }
}
