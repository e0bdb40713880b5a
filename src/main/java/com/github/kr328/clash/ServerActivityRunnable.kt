/*
 * Provides a shared Runnable whose run does nothing when executed.
 */
package com.github.kr328.clash

object ServerActivityRunnable : Runnable {
    override fun run() {}
}
