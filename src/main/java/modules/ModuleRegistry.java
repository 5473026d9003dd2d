package modules;

import java.util.HashMap;

/** The SDK's registered modules: module class to its app.module.Module instance. */
public final class ModuleRegistry {
    public static final HashMap modules = new HashMap();

    private ModuleRegistry() {
    }
}
