/*
 * Supplies a fresh value each time it is invoked, chosen by the fixed kind. Kinds 0 and 1 return a
 * new random UUID string, kind 2 returns a new ServiceInstance, and any other kind returns a boxed
 * Boolean.
 */
package app.history2;

import android.os.Handler;
import android.os.Looper;

import androidx.webkit.WebViewFeature;

import app.pelbenor.MainThreadExecutor;
import com.pelbenor.app.browser.BrowserActivity;
import kotlin.jvm.functions.Function0;

import java.util.Set;
import java.util.UUID;

import services.ServiceInstance;
import tasks.CodedTask;

public final class InstanceSupplier implements Function0 {
    public final int kind;

    public InstanceSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Each call builds a new result, so two invocations never share an instance or a UUID.
        switch (this.kind) {
            case 0:
                return UUID.randomUUID().toString();
            case 1:
                return UUID.randomUUID().toString();
            case 2:
                Looper mainLooper = Looper.getMainLooper();
                Handler handler = new Handler(mainLooper);
                new CodedTask(12);
                new MainThreadExecutor(handler);
                return new ServiceInstance();
            default:
                Set NO_CONTENT_CODES2 = BrowserActivity.NO_CONTENT_CODES;
                // True when the WebView does not support NAVIGATION_LISTENER_V1, false when it
                // does.
                return !WebViewFeature.isFeatureSupported(WebViewFeature.NAVIGATION_LISTENER_V1);
        }
    }
}
