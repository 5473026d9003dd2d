package services;

/**
 * The browsing-data store object that AppContainer's browsingDataStoreLazy holds (InstanceSupplier
 * kind 2 makes it). The container only forces it into existence before the BrowsingDataCleaner is
 * built; nothing reads a member of it.
 */
public final class ServiceInstance {
}
