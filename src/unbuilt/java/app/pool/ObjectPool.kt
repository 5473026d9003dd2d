/*
 * Keeps pooled objects in a fixed-capacity stack. release and releaseChecked push onto the top
 * while space remains, and acquire pops the newest entry or returns null when empty. The first
 * constructor needs a positive capacity; the other uses 256. Both modes acquire the same way.
 */
package app.pool

import app.pooled.PoolEntry

class ObjectPool {
    val mode: Int
    val items: Array<Any?>
    var count = 0

    constructor(maxSize: Int) {
        mode = 0
        require(maxSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls(maxSize)
    }

    constructor() {
        mode = 1
        items = arrayOfNulls(256)
    }

    fun acquire(): Any? =
        when (mode) {
            0 -> {
                if (count > 0) {
                    // Pre-decrementing count makes it index the top entry, and nulling the slot
                    // drops the pool's reference to the handed-out object.
                    items[--count].also { items[count] = null }
                } else {
                    null
                }
            }
            else -> {
                if (count > 0) {
                    items[--count].also {
                        items[count] = null
                    }
                } else {
                    null
                }
            }
        }

    fun release(instance: PoolEntry) {
        if (count < items.size) {
            // The index is evaluated before also increments count, so the entry fills the first
            // free slot. When the pool is full, the instance is dropped.
            items[count] = instance.also { count++ }
        }
    }

    /**
     * Only the occupied slots are scanned, by reference identity. A full pool returns false rather
     * than storing.
     */
    fun releaseChecked(instance: Any): Boolean {
        for (i in 0 until count) {
            if (items[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        if (count < items.size) {
            items[count] = instance.also { count++ }
            return true
        } else {
            return false
        }
    }
}
