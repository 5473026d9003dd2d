package data;

/** Built by the app container (ModuleSupplier kind 2). */
public final class CacheCleaner {
}
