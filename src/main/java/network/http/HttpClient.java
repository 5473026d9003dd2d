/*
 * Sends requests through one shared client object and builds common request headers. send makes
 * one call. Unless that call returns a 2xx code, send repeats it up to maxRetries more times,
 * stopping at the first 2xx. Either way it returns the last response. buildHeaders copies the
 * shared defaultHeaders and adds user agent, OS type, SDK version and optional identifiers.
 */
package network.http;

import app.shape.AppUtils;

import app.util.DeviceIdentifiers;

import jaltabex.JaltaBex;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpClient {

    /**
     * Thread-safe map shared by all callers. Each buildHeaders call copies it, so later edits
     * don't reach maps already returned.
     */
    public static final ConcurrentHashMap defaultHeaders = new ConcurrentHashMap();

    public static final AppUtils client;

    public static Response send(RequestConfig requestConfig) {
        Response executeRequest = client.executeRequest(requestConfig);
        int i = executeRequest.code;
        if (i >= 200 && i < 300)  return executeRequest;

        // Retry until a 2xx answer or the configured number of retries is used up
        for (int attempt = 0; attempt < requestConfig.maxRetries; attempt++) {

            validation.AppUtils.log(3, "SNetter", "retry request " + (attempt + 1) + ": " + requestConfig.url);

            executeRequest = client.executeRequest(requestConfig);
            int retryCode = executeRequest.code;
            if (retryCode >= 200 && retryCode < 300) break;
        }
        // With maxRetries 2 and codes 500, 500, 200, there are three calls and the 200 is
        // returned. With three 500s, the last 500 is returned.
        return executeRequest;
    }

    public static HashMap buildHeaders() {
        HashMap hashMap = new HashMap(defaultHeaders);
        hashMap.put("X-User-Agent", JaltaBex.getUserAgent());
        hashMap.put("X-Os-Type", "ANDROID");
        hashMap.put("X-SDK-Version", JaltaBex.getSdkVersion());
        String aid = JaltaBex.hostSpid;
        // Empty values are left out instead of being sent as blank headers. The device id is also
        // skipped when null.
        if (!aid.isEmpty()) hashMap.put("X-Aid", aid);

        String env = JaltaBex.projectEnv;
        if (!env.isEmpty()) hashMap.put("X-Super-API-ENV", env);

        String deviceId = DeviceIdentifiers.getOrCreateDeviceId();
        if (deviceId != null && !deviceId.isEmpty()) hashMap.put("X-Device-Id", deviceId);

        int flags = HttpDefaults.DEFAULT_FLAGS;
        return hashMap;
    }

    static {
        new AtomicBoolean(false);
        client = new AppUtils(new AppUtils(new AppUtils()));
    }
}
