/*
 * Keeps a process-wide, thread-safe set of service classes marked running; a class that was never
 * registered reads as not running.
 */
package com.dorsalix.icarus.core_common

import java.util.concurrent.ConcurrentHashMap

object ServiceStateTracker {
    private val runningServices = ConcurrentHashMap<Class<*>, Boolean>()

    fun registerService(serviceClass: Class<*>) {
        runningServices[serviceClass] = true
    }

    fun unregisterService(serviceClass: Class<*>) {
        runningServices.remove(serviceClass)
    }

    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        // A missing key compares unequal to true and yields false.
        return runningServices[serviceClass] == true
    }

    internal fun clearAll() { runningServices.clear() }

}
