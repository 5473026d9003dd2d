package app.tasks;

import app.action.PendingAction;
import app.api.ApiResponse;
import app.api.ResponseForwarder;
import app.auth.AppContainer;
import app.barcode.ResultMetadataType;
import app.barcode.ScanResult;
import callbacks2.ResultListener;
import app.credentials.CredentialException;
import app.credentials.CredentialFailureException;
import app.credentials.UnsupportedCredentialException;
import app.data.Bookmark;
import app.data.Category;
import app.data.SiteEntry;
import app.data.Token;
import app.feedback.FeedbackResult;
import app.guard.TaskGuard;
import app.ui.support.MultiHandler;
import app.history2.HistoryErrorCode;
import app.history2.HistoryException;
import app.holder.ResultHolder;
import app.host.ActivityHost;
import app.image.ImagePlane;
import app.lock.ScopedLock;
import app.logging.AppUtils;
import app.util.HttpException;
import app.util.ThreadUtils;
import app.owner.Owner;
import app.result.ErrorSink;
import app.result.ResultSink;
import app.scan.PreviewFrame;
import app.scan.ScanEvent;
import app.scan.ScanState;
import sdk.helper.SdkUtils;
import app.session.ScanSession;
import settings.RemoteSettings;
import app.pelbenor.MultiTypeAdapter;
import app.startpage.SiteListFragment;
import app.state.TaskState;
import app.storage.StorageHelper;
import app.store.StoreAction;
import app.telemetry.ErrorReporter;
import app.search.TodayFragment;
import app.util.Checks;
import app.util.Outcome;
import app.viewmodel.ResultViewModel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelbenor.app.nativeapp.app.NativeMainActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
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

    public TaskRunnable(Owner owner, boolean[] flags, PendingAction action) {
        this.taskId = 19;
        this.payload = flags;
        this.context = action;
    }

    public TaskRunnable(Object payload, int taskId, Object context) {
        this.taskId = taskId;
        this.payload = payload;
        this.context = context;
    }

    @Override
    public final void run() {
        // Every case casts payload and context to the types it expects, so a mismatched pair for a
        // taskId fails with ClassCastException when run, not when constructed.
        switch (taskId) {
            case 0:
                ((Callback) payload).onTypeface((Typeface) context);
                break;
            case 1:
                AtomicBoolean atomicBoolean = (AtomicBoolean) payload;
                MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) context;
                if (atomicBoolean.get()) {
                    multiTypeAdapter.onResult(null);
                } else {
                    multiTypeAdapter.onFailure();
                }
                break;
            case 2:
                ((MultiHandler) payload).sendResult("INVALID_ARGUMENT", (String) context);
                break;
            case 3:
                final JSONObject body = (JSONObject) payload;
                final MultiHandler multiHandler = (MultiHandler) context;
                FeedbackResult feedbackError;
                try {
                    feedbackError =
                            SdkUtils.parseFeedbackResponse(
                                    SdkUtils.requestWithFallback(
                                            "/superapi/v2/feedback", 15_000, 3, body));
                } catch (HttpException e) {
                    int status = e.statusCode;
                    AppUtils.log(4, "SFeedback", "submit http error status=" + status);
                    // Only 429 and 5xx get their own codes; any other status, including other 4xx,
                    // is reported as NETWORK_ERROR with the number, e.g. "http 404".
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
                // The request above blocks, so this case belongs on a background thread; the
                // result is handed to case 4 on the main thread.
                ThreadUtils.runOnMainThread(new TaskRunnable(feedbackError, 4, multiHandler));
                break;
            case 4:
                FeedbackResult feedbackResult = (FeedbackResult) payload;
                MultiHandler multiHandler2 = (MultiHandler) context;
                String str = feedbackResult.errorCode;
                // A null errorCode means success. A non-positive expiresAt is still forwarded, but
                // tagged: expiresAt 0 gives Token(0, "PROTOCOL_MISMATCH"), and a positive value
                // gives an empty error type.
                if (str == null) {
                    long expiresAt = feedbackResult.expiresAt;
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
                ((TaskState) storageHelper.state).running = false;
                multiHandler4.onFailure();
                break;
            case 6:
                Fragment fragment = (TodayFragment) payload;
                Category category = (Category) context;
                ActivityHost host = (ActivityHost) fragment.P();
                // Locale.ROOT keeps the key stable under locales with special case rules, such as
                // Turkish dotted i; the same key is passed on as "content.key".
                String lowerCase = category.name().toLowerCase(Locale.ROOT);
                NativeMainActivity nativeMainActivity = (NativeMainActivity) host;
                // "recent" opens nothing. "popular" takes a fixed label, and every other category
                // gets its label from the parsed category.
                if (!"recent".equals(lowerCase)) {
                    int typeLabelRes =
                            lowerCase.equals("popular")
                                    ? 2131886440
                                    : SdkUtils.getTypeLabelRes(Category.parse(lowerCase));
                    Fragment siteListFragment = new SiteListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("content.key", lowerCase);
                    siteListFragment.U(bundle);
                    nativeMainActivity.openPage(
                            siteListFragment, nativeMainActivity.getString(typeLabelRes));
                    break;
                } else {
                    break;
                }
            case 7:
                Fragment fragment2 = (TodayFragment) payload;
                Bookmark bookmark = (Bookmark) context;
                ActivityHost host2 = (ActivityHost) fragment2.P();
                SiteEntry siteEntry = bookmark.toHistoryItem().toSiteEntry();
                ((NativeMainActivity) host2).openLink(siteEntry);
                break;
            case 8:
                MultiHandler multiHandler3 = (MultiHandler) payload;
                String message = ((IOException) context).getMessage();
                AppUtils.log(
                        4,
                        "SSettings",
                        "fetchFromRemote ["
                                + ((RemoteSettings) multiHandler3.target).name
                                + "] error: "
                                + message);
                break;
            case 9:
                Serializable outcomeValue = ((Outcome) context).value;
                ((MultiTypeAdapter) ((ResultSink) payload)).onSignInResult(outcomeValue);
                break;
            case 10:
                CredentialException credentialException =
                        new CredentialException(((Exception) context).getMessage());
                ((MultiTypeAdapter) ((ResultSink) payload)).onSignInResult(credentialException);
                break;
            case 11:
                AppContainer appContainer = (AppContainer) payload;
                MultiHandler multiHandler5 = (MultiHandler) context;
                try {
                    Context appContext = (Context) appContainer.context;
                    Checks.checkNotNull(appContext, "context");
                    WebView webView = new WebView(appContext);
                    // destroy() runs even if clearCache throws, so the WebView is never left
                    // undestroyed.
                    try {
                        webView.clearCache(true);
                    } finally {
                        webView.destroy();
                    }
                    multiHandler5.onResult(null);
                } catch (RuntimeException e) {
                    multiHandler5.onFailure();
                }
                break;
            case 12:
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) payload;
                Consumer consumer = (Consumer) context;
                // The flag lets only the first runnable that shares it deliver; later runs with
                // the same flag do nothing. Case 13 uses the same guard.
                if (atomicBoolean2.compareAndSet(false, true)) {
                    consumer.accept(new ApiResponse(0, ""));
                }
                break;
            case 13:
                AtomicBoolean atomicBoolean3 = (AtomicBoolean) payload;
                ResultListener resultListener = (ResultListener) context;
                if (atomicBoolean3.compareAndSet(false, true)) {
                    resultListener.onFailure();
                }
                break;
            case 14:
                ((MultiTypeAdapter) ((ResultSink) payload)).onSignInResult(context);
                break;
            case 15:
                TaskGuard taskGuard = (TaskGuard) payload;
                PendingAction pendingAction = (PendingAction) context;
                // The action runs only while the guard is inactive; otherwise it is dropped, not
                // deferred.
                if (!taskGuard.active) {
                    pendingAction.run();
                }
                break;
            case 16:
                ResultViewModel resultViewModel = (ResultViewModel) payload;
                ErrorSink errorSink = (ErrorSink) context;
                ((MultiTypeAdapter) resultViewModel.getTarget()).onCredentialResponse(errorSink);
                break;
            case 17:
                ResultSink resultSink = ((ResultViewModel) payload).getTarget();
                Serializable outcomeValue2 = ((Outcome) context).value;
                ((MultiTypeAdapter) resultSink).onSignInResult(outcomeValue2);
                break;
            case 18:
                CredentialFailureException credentialFailureException =
                        (CredentialFailureException) context;
                ((MultiTypeAdapter) ((ResultViewModel) payload).getTarget())
                        .onSignInResult(credentialFailureException);
                break;
            case 19:
                // Always throws NullPointerException.
                throw null;
            case 20:
                HistoryErrorCode storageError = HistoryErrorCode.STORAGE_ERROR;
                CompletableFuture future = (CompletableFuture) payload;
                StoreAction storeAction = (StoreAction) context;
                try {
                    future.complete(storeAction.execute());
                } catch (HistoryException e) {
                    HistoryErrorCode code = e.code;
                    // The HistoryException is passed on unchanged either way; only DATA_CORRUPTED
                    // and STORAGE_ERROR are also reported.
                    if (code == HistoryErrorCode.DATA_CORRUPTED || code == storageError) {
                        Outcome reporterState = ErrorReporter.outcome;
                        ErrorReporter.report("storage", "execute", code.name(), e);
                    }
                    future.completeExceptionally(e);
                } catch (Throwable e) {
                    ErrorReporter.report("storage", "execute", "STORAGE_ERROR", e);
                    future.completeExceptionally(new HistoryException(storageError));
                }
                break;
            case 21:
                ResultHolder resultHolder = (ResultHolder) payload;
                ErrorSink errorSink2 = (ErrorSink) context;
                ((MultiTypeAdapter) resultHolder.getTarget()).onCredentialResponse(errorSink2);
                break;
            case 22:
                ResultSink resultSink2 = ((ResultHolder) payload).getTarget();
                Serializable outcomeValue3 = ((Outcome) context).value;
                ((MultiTypeAdapter) resultSink2).onSignInResult(outcomeValue3);
                break;
            case 23:
                CredentialFailureException credentialFailureException2 =
                        (CredentialFailureException) context;
                ((MultiTypeAdapter) ((ResultHolder) payload).getTarget())
                        .onSignInResult(credentialFailureException2);
                break;
            case 24:
                UnsupportedCredentialException unsupportedCredentialException =
                        (UnsupportedCredentialException) context;
                ((MultiTypeAdapter) ((ResultHolder) payload).getTarget())
                        .onSignInResult(unsupportedCredentialException);
                break;
            case 25:
                ScopedLock scopedLock = (ScopedLock) payload;
                Runnable runnable = (Runnable) context;
                // The break still runs the finally block, so the lock is released both on normal
                // exit and when the runnable throws.
                try {
                    runnable.run();
                    break;
                } finally {
                    scopedLock.release();
                }
            default:
                ScanSession scanSession = (ScanSession) payload;
                ScanEvent scanEvent = (ScanEvent) context;
                ScanResult scanResult4 = scanEvent.result;
                ScanState scanState = (ScanState) scanSession.state;
                CaptureActivity activity = scanState.activity;
                String str2 = null;
                // Any failure while saving the image only drops the image path; the scan result is
                // still returned.
                if (scanState.saveImage) {
                    PreviewFrame previewFrame = scanEvent.preview;
                    ImagePlane imagePlane = previewFrame.plane;
                    int i = previewFrame.rotation;
                    Rect rect = new Rect(0, 0, imagePlane.width, imagePlane.height);
                    YuvImage yuvImage =
                            new YuvImage(
                                    imagePlane.data,
                                    previewFrame.format,
                                    imagePlane.width,
                                    imagePlane.height,
                                    null);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(rect, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding at inSampleSize 2 halves each dimension, e.g. a 1920x1080 frame
                    // becomes 960x540, which cuts memory by four.
                    options.inSampleSize = 2;
                    Bitmap decodeByteArray =
                            BitmapFactory.decodeByteArray(
                                    byteArray, 0, byteArray.length, options);
                    // Rotating only when needed avoids copying the bitmap for upright frames.
                    if (i != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(i);
                        decodeByteArray =
                                Bitmap.createBitmap(
                                        decodeByteArray,
                                        0,
                                        0,
                                        decodeByteArray.getWidth(),
                                        decodeByteArray.getHeight(),
                                        matrix,
                                        false);
                    }
                    try {
                        // The file goes to the activity cache directory and gets a unique name, so
                        // repeated scans don't overwrite each other.
                        File createTempFile =
                                File.createTempFile(
                                        "barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fileOutputStream = new FileOutputStream(createTempFile);
                        decodeByteArray.compress(
                                Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        str2 = createTempFile.getAbsolutePath();
                    } catch (IOException e2) {
                        Log.w("i", "Unable to create temporary file and store bitmap! " + e2);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", scanResult4.text);
                intent.putExtra("SCAN_RESULT_FORMAT", scanResult4.format.toString());
                byte[] bArr = scanResult4.rawBytes;
                // Empty raw bytes are treated like null and left out of the extras.
                if (bArr != null && bArr.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", bArr);
                }
                // With null metadata, every metadata extra is left out and the core result is
                // still sent.
                Map map = scanResult4.metadata;
                if (map != null) {
                    ResultMetadataType resultMetadataType = ResultMetadataType.UPC_EAN_EXTENSION;
                    if (map.containsKey(resultMetadataType)) {
                        intent.putExtra(
                                "SCAN_RESULT_UPC_EAN_EXTENSION",
                                map.get(resultMetadataType).toString());
                    }
                    Number number = (Number) map.get(ResultMetadataType.ORIENTATION);
                    if (number != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                    }
                    String str3 = (String) map.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (str3 != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", str3);
                    }
                    Iterable iterable = (Iterable) map.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (iterable != null) {
                        int i2 = 0;
                        // Segments become numbered extras from 0 in iteration order:
                        // SCAN_RESULT_BYTE_SEGMENTS_0, _1 and so on.
                        for (byte[] bArr2 : (Iterable<byte[]>) iterable) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i2, bArr2);
                            i2++;
                        }
                    }
                }
                if (str2 != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", str2);
                }
                // -1 is Activity.RESULT_OK. The result must be set before finish so the caller
                // receives it.
                activity.setResult(-1, intent);
                scanState.finish();
                break;
        }
    }
}
