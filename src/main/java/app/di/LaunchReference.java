/*
 * Wraps an ActivityLaunchContext so that its three-argument launch method can be handed out as a
 * Kotlin function reference bound to that instance.
 */
package app.di;

import app.browser.ActivityLaunchContext;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class LaunchReference {
    public final ActivityLaunchContext service;

    public LaunchReference(ActivityLaunchContext service) {
        this.service = service;
    }

    public final FunctionReferenceImpl createLaunchReference() {
        return new FunctionReferenceImpl(3, this.service, ActivityLaunchContext.class, "launch", "launch(Ljava/lang/String;ZLkotlin/jvm/functions/Function1;)V", 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof LaunchReference)) {
            return false;
        }
        // Equality and hash are delegated to freshly built references, which the Kotlin reference
        // type compares by bound receiver and by the method they name.
        return createLaunchReference().equals(((LaunchReference) obj).createLaunchReference());
    }

    @Override
    public final int hashCode() {
        return createLaunchReference().hashCode();
    }
}
