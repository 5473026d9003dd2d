package hostapp;

import sdkconfig.ServiceConfig;

/**
 * The host-app services handed to the SDK: kind 8 is JaltaBex.provider (the host service
 * provider, built with its ServiceConfig), kind 9 the error-reporting handler. The SDK only checks
 * that a provider is present; version and channel come from the PackageManager.
 */
public final class ServiceBundle {
    public final int kind;
    public final ServiceConfig config;

    public ServiceBundle(int kind) {
        this(kind, null);
    }

    public ServiceBundle(int kind, ServiceConfig config) {
        this.kind = kind;
        this.config = config;
    }
}
