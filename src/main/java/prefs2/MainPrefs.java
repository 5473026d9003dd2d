/*
 * Holds one static MultiTypeAdapter named app_sp_main, created at class load.
 */
package prefs2;

import app.pelbenor.MultiTypeAdapter;

public abstract class MainPrefs {
    public static final MultiTypeAdapter mainPrefs = new MultiTypeAdapter("app_sp_main");
}
