package app.analytics;

import app.events.EventReporter;

import jaltabex.JaltaBex;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The app's analytics events (app_launch, native_route, native_ready, native_search,
 * native_open_site), routed to the SDK's EventReporter once the SDK is configured.
 */
public final class Analytics {

    /** Values that may go into an event as they are; others are sent as "unknown". */
    public static final Pattern VALUE_PATTERN = Pattern.compile("^[A-Za-z0-9_.-]{1,64}$");

    private Analytics() {
    }

    /**
     * Queues the event for upload. Before consent the SDK is not configured and nothing is sent.
     */
    public static void track(String eventName, Map params) {
        if (!JaltaBex.initialized) {
            return;
        }
        EventReporter.reportEvent(eventName, new HashMap(params));
    }
}
