package sdkconfig;

/** The host app's options for the SDK's service provider; the app sets none of them. */
public final class ServiceConfig {
}
