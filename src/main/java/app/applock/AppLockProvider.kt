package app.applock

import com.pelbenor.app.PelbeNorApplication
import com.pelbenor.app.lock.AppLockActivity

/** Supplies the lock screen with a value from the application runtime; [kind] selects which one. */
class AppLockProvider(
    @JvmField val activity: AppLockActivity,
    @JvmField val kind: Int
) : Function0<Any?> {
    /**
     * Kind 0 reads the runtime's stored value; every other kind calls appLockStore() anew on each
     * request.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (activity.application as PelbeNorApplication).runtime.activityTracker
        else -> (activity.application as PelbeNorApplication).runtime.appLockStore()
    }
}
