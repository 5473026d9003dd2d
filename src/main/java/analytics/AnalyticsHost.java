package analytics;

import config.AppConfigStore;

import com.pelbenor.app.PelbeNorApplication;

/**
 * Names the content host the app talks to in the configured environment; per-host caches are
 * kept apart by it.
 */
public final class AnalyticsHost {
    public final PelbeNorApplication application;

    public AnalyticsHost(PelbeNorApplication application) {
        this.application = application;
    }

    /** "test.service.example" for the staging environment, else "service.example". */
    public final String hostId() {
        return "staging".equals(new AppConfigStore(application).value())
                ? "test.service.example" : "service.example";
    }
}
