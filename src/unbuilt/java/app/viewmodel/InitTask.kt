/*
 * Runs a deferred action chosen by kind. Kinds 0 and 1 hand a TaskRunnable wrapping the target to
 * that target's own executor and return Unit. Any other kind treats the target as N_2 and looks up
 * the entry stored under the SavedStateHandlesVM key. It returns that entry if it is already an
 * I_2; otherwise it creates an I_2, stores it and returns it.
 */
package app.viewmodel

import androidx.lifecycle.I_2
import androidx.lifecycle.J_2
import androidx.lifecycle.K_2
import androidx.lifecycle.N_2
import androidx.lifecycle.h_2

import app.applock.TaskRunnable
import app.explore.ExploreRunnable

import java.util.ArrayList
import java.util.LinkedHashMap

class InitTask(val kind: Int, val target: Any) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            // Both scheduling kinds fall through to return Unit and never wait for the runnable.
            0 -> (target as ExploreTask).executor().execute(TaskRunnable(12, target))
            1 -> (target as ExploreRunnable).executor().execute(TaskRunnable(15, target))
            else -> {
                // Returns the stored SavedStateHandlesVM, creating and storing one when absent
                val owner = target as N_2
                // The class list holds only I_2, so the loop below creates an I_2 on its only
                // pass.
                val initializerClasses = ArrayList<Class<*>>()
                initializerClasses.add(I_2::class.java)
                val classes = initializerClasses.toTypedArray()
                val store = owner.f()
                // Extras are read only when the owner is also an h_2; otherwise the copied map
                // starts empty.
                val extras = (if (owner is h_2) owner.d() else null)
                val viewModels = store.a
                val existing = viewModels["androidx.lifecycle.internal.SavedStateHandlesVM"] as J_2?
                return if (I_2::class.java.isInstance(existing)) {
                    existing as I_2
                } else {
                    var created: J_2? = null
                    // The caller's extras are copied into a new map, so adding the key entry
                    // leaves the owner's map unchanged.
                    val extrasMap = LinkedHashMap<Any?, Any?>()
                    if (extras != null) {
                        extrasMap.putAll(extras.map as Map<*, *>)
                    }
                    extrasMap[K_2.b] = "androidx.lifecycle.internal.SavedStateHandlesVM"
                    try {
                        for (type in classes) {
                            if (type == I_2::class.java) {
                                created = I_2()
                            }
                        }
                        if (created == null) {
                            throw IllegalArgumentException("No initializer set for given class " + I_2::class.java.name)
                        }
                    } catch (e: AbstractMethodError) {
                        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
                    }
                    // put returns whatever value the key held before. That displaced value, which
                    // was not an I_2, has a() called on it before the new instance is returned.
                    val previous = viewModels.put("androidx.lifecycle.internal.SavedStateHandlesVM", created) as J_2?
                    if (previous != null) {
                        previous.a()
                    }
                    created as I_2
                }
            }
        }
        return Unit
    }
}
