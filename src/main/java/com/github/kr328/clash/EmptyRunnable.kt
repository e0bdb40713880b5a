/*
 * Singleton Runnable whose run does nothing, usable as a no-op task.
 */
package com.github.kr328.clash

object EmptyRunnable : Runnable {
    override fun run() {
        // Do nothing
    }
}
