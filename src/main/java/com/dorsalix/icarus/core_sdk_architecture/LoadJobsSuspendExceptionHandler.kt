/*
 * Ignores uncaught exceptions from the jobs load coroutine, so failures stay silent.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler

internal val LoadJobsSuspendExceptionHandler =
    CoroutineExceptionHandler { _, _ ->
    }
