package app.storage;

import app.module.Module;

/**
 * The module whose presence lets the SDK start the offline-package manager (tasks.BackgroundTask
 * kind 0 looks it up before creating the StorageHelper).
 */
public final class AppModule implements Module {
}
