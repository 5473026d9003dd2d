/*
 * Holds one static MultiTypeAdapter named app_sp_launch, created at class load.
 */
package prefs2;

import app.pelbenor.MultiTypeAdapter;

public abstract class LaunchPrefs {
    public static final MultiTypeAdapter launchPrefs = new MultiTypeAdapter("app_sp_launch");
}
