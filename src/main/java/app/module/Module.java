package app.module;

/** A module the app registers with the SDK in modules.ModuleRegistry, keyed by its class. */
public interface Module {
}
