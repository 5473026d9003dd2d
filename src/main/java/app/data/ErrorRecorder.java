/*
 * Function whose kind picks the job: kind 0 maps an AccountItem to its id, kinds 1 and 2 map a
 * RecordItem to its key, and any other kind logs a Throwable as a history-record storage error and
 * returns null.
 */
package app.data;

import app.di.AppLog;

import com.pelbenor.app.browser.BrowserActivity;

import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.function.Function;

public final class ErrorRecorder implements Function {
    public final int kind;

    public ErrorRecorder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 0:
                return ((AccountItem) value).id;
            case 1:
                return ((RecordItem) value).key;
            case 2:
                return ((RecordItem) value).key;
            default: {
                Throwable err = (Throwable) value;
                Set codes = BrowserActivity.NO_CONTENT_CODES;
                // One level of CompletionException is unwrapped so the cause is logged; a wrapper
                // without a cause is logged as it is.
                Throwable resolved = err instanceof CompletionException ? (CompletionException)err : null;
                if (resolved != null) {
                    Throwable cause = resolved.getCause();
                    if (cause != null) {
                        err = cause;
                    }
                }
                AppLog.logError("browser", "history.record", "STORAGE_ERROR", err);
                return null;
            }
        }
    }
}
