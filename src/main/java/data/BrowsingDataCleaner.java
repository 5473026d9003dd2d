package data;

/** Built by the app container (ModuleSupplier kind 1) after the browsing data store exists. */
public final class BrowsingDataCleaner {
}
