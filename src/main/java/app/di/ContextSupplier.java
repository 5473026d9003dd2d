/*
 * Supplies one of two application-scoped objects when invoked, chosen by the kind fixed at
 * construction. It implements Function0, so it fits wherever a Kotlin no-argument function is
 * expected.
 */
package app.di;

import kotlin.jvm.functions.Function0;

import app.privacy.PrivacyPrefs;

import com.pelbenor.app.PelbeNorApplication;

/**
 * Kind 0 builds a new PrivacyPrefs for the application. Any other kind returns the private
 * "pelbenor_api_env" shared preferences.
 */
public final class ContextSupplier implements Function0 {

    public final int kind;
    public final PelbeNorApplication application;

    public ContextSupplier(PelbeNorApplication application, int kind) {
        this.kind = kind;
        this.application = application;
    }

    /**
     * Kind 0 builds a new PrivacyPrefs on every call, so a caller that needs one shared instance
     * must cache it.
     */
    @Override
    public final Object invoke() {
        int kind = this.kind;
        PelbeNorApplication application = this.application;
        switch (kind) {
            case 0:
                int stable = PelbeNorApplication.stable;
                return new PrivacyPrefs(application);
            default:
                return application.getSharedPreferences("pelbenor_api_env", 0);
        }
    }
}
