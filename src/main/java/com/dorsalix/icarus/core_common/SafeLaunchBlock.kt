package com.dorsalix.icarus.core_common

/**
 * A wrapper for executing a suspending block inside a launched coroutine.
 *
 * Encapsulates a suspend function and provides a run() entry point.
 */
class SafeLaunchBlock(private val executeBlock: suspend () -> Unit) {
    /**
     * Executes the suspend block.
     */
    suspend fun run() = executeBlock()
}
